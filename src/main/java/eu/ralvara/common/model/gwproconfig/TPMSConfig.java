/*
 * Holds the tyre pressure monitoring part of a gateway configuration: the monitoring type, the
 * axle and tyre layout, a pool of known sensor IDs and the EBS data transmission mode.
 * setConfigFromOBU fills it from device parameters and runtime signals, applyParamChange edits it
 * from user inputs, and initConfigFromConfig and clearValues fill gaps from a reference
 * configuration passed around as otherConfig. The axle list and the sensor list share state: a
 * tyre that carries a sensor points at an entry of sensorList, and that entry's used flag is set
 * or released whenever a tyre gains or loses it, mostly through setSensorInternal.
 * isChangeDetectedSubItems and isConfigCompleteSubItmes compare this object with another to decide
 * whether edits are pending and whether an IDEM_TPMS setup is complete.
 */
package eu.ralvara.common.model.gwproconfig;

import eu.ralvara.common.helper.OBUHelper;
import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.OBUParam;
import eu.ralvara.common.model.OBUSignal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout rule kept by every method that rebuilds axleList: index 0 is the steer axle with exactly
 * two tyres (positions 0 and 1), and each later index is an axle with two tyres for a single
 * layout or four (0 outer left, 1 inner left, 2 inner right, 3 outer right) when
 * twinTiresAvailable is true.
 */
public class TPMSConfig extends GWProConfigCategoryBase {
	// to be read out from GW Pro

	public enum tpmsType { UNKNOWN, NONE, IDEM_TPMS, EBS_PROVIDED }

	/**
	 * Taken from p_ShutdownTimeWakeup only when that parameter is typed LONG and non-empty; an
	 * unparsable value resets it to null.
	 */
	private Long mShutdownTimeWakeup;

	/**
	 * Axle count reported for EBS_PROVIDED, excluding the steer axle; getCntAxles returns it
	 * instead of deriving the count from axleList when the type is EBS_PROVIDED.
	 */
	private Long mNumAxlesConfigureEbs; //Without steer axle
	/**
	 * Pool of sensor IDs known to this configuration, each with a used flag; the pool is refilled
	 * from the unconfigured-sensor signal and extended whenever a tyre is given an ID not yet in
	 * it.
	 */
	private ArrayList<TPMSSensor> sensorList;
	/**
	 * Axles as lists of tyres, steer axle first; null only until init, clearValues or disableAll
	 * assigns a list.
	 */
	protected ArrayList<ArrayList<TPMSTire>> axleList;
	private Boolean twinTiresAvailable;
	private tpmsType tpms_Type;
	/**
	 * Copied from the int_SWVersion signal when that signal is VALID; otherwise kept from the
	 * previous value.
	 */
	String swVersion;


	/**
	 * Raw value of the EBS extended-function parameter; its top byte selects ebs_data_transmission
	 * in setConfigFromOBU.
	 */
	private Long ebsdt_obuValue;

	/**
	 * Chosen by the top byte of ebsdt_obuValue: 0 gives NONE, 1 UN_ECE_R141, 2 KNORR, 3 AIRSAVE, 4
	 * AIRSAVE_CUSTOM and any other byte UNKOWN.
	 */
	public enum ebsDataTransType { UNKOWN, NONE, UN_ECE_R141, KNORR, AIRSAVE, AIRSAVE_CUSTOM }
	private ebsDataTransType ebs_data_transmission;

	public Long getShutdownTimeWakeup() {
		return mShutdownTimeWakeup;
	}

	/**
	 * Stored only when the parameters do not come from a plain file or sensor IDs are to be
	 * retained; set to null when p_MOMsgAddMod2DIs is missing, empty or not a STRING.
	 */
	private String signalListParam; //contains the value of the MOMsgAddMod2DIs param

	/**
	 * Type and twin flag stay null here; null means "not set", and initConfigFromConfig fills only
	 * null fields from the reference configuration.
	 */
	public TPMSConfig() {
		mNumAxlesConfigureEbs = null;
		mShutdownTimeWakeup = null;
		signalListParam = null;
		sensorList = new ArrayList<>();
		axleList = null;
		ebsdt_obuValue = null;
		ebs_data_transmission = null;
	}

	public ArrayList<ArrayList<TPMSTire>> getAxleList() {
		return axleList;
	}

	public TPMSConfig.tpmsType getType() {
		return tpms_Type;	
	}
	
	public void setType(TPMSConfig.tpmsType type) {
		this.tpms_Type = type;
	}	
	
	public void setTwinTiresAvailable(Boolean twinTiresAvailable) {
		this.twinTiresAvailable = twinTiresAvailable;
	}
	
	public Boolean areTwinTiresAvailable() {
		return twinTiresAvailable;
	}

	/**
	 * The steer axle is not counted. For EBS_PROVIDED the stored EBS count is returned; otherwise
	 * it is the axle list size minus one, so a list of 3 axles gives 2, and an empty or null list
	 * gives null.
	 */
	public Integer getCntAxles() {
		Integer cntAxles = null;
		
		if (tpms_Type == TPMSConfig.tpmsType.EBS_PROVIDED) {
			if (mNumAxlesConfigureEbs != null)
				cntAxles = mNumAxlesConfigureEbs.intValue();
		} else {
			if (axleList != null && axleList.size() > 0)
				cntAxles = axleList.size() - 1;
		}		
		return cntAxles;
	}
	
	public ArrayList<TPMSSensor> getSensorList() {
		return sensorList;
	}

	public String getSignalListString() { return signalListParam; }

	/**
	 * Sensors stay in sensorList but are all marked unused, so they can be assigned again once the
	 * TPMS is switched back on; the axle list is replaced by an empty one rather than null.
	 */
	public void disableAll() {
		tpms_Type = TPMSConfig.tpmsType.NONE;
		mNumAxlesConfigureEbs = null;
		twinTiresAvailable = null;
		axleList = new ArrayList<>();
		if (sensorList != null) {
			for(TPMSSensor cSensorItem : sensorList) {
				if (Boolean.TRUE.equals(cSensorItem.getSensorUsed()))
					cSensorItem.setSensorUsed(false);	
			}
		}
		ebs_data_transmission = ebsDataTransType.NONE;
	}		
	
	/**
	 * With a null source every field is cleared to its empty state, leaving lists empty instead of
	 * null so later loops need no null check on them.
	 */
	public void init(TPMSConfig other, OBU obu) {
		super.init(other, obu);

		if (other != null) {
			tpms_Type = other.getType();
			twinTiresAvailable = other.areTwinTiresAvailable();
			mNumAxlesConfigureEbs = other.getNumAxlesConfigureEbs();
			// ArrayList.clone is shallow, so the copy shares the TPMSSensor objects, the inner
			// axle lists and the TPMSTire objects with other; changing a tyre through either
			// object affects both.
			sensorList = (ArrayList<TPMSSensor>) other.getSensorList().clone();
			axleList = (ArrayList<ArrayList<TPMSTire>>) other.getAxleList().clone();
			signalListParam = other.getSignalListString();
			mShutdownTimeWakeup = other.getShutdownTimeWakeup();
			ebs_data_transmission = other.getEbsDataTransmissionType();
			ebsdt_obuValue = other.getEbsDataTransmissionObuValue();
			swVersion = other.getSwVersion();
		} else {
			tpms_Type = null;
			twinTiresAvailable = null;
			mNumAxlesConfigureEbs = null;
			sensorList = new ArrayList<>();
			axleList = new ArrayList<>();
			signalListParam = null;
			mShutdownTimeWakeup = null;
			ebs_data_transmission = null;
			ebsdt_obuValue = null;
			swVersion = null;
		}
	}

	/**
	 * The copy is bound to the same OBU as this object, and through init it shares tyre and sensor
	 * objects with it.
	 */
	public TPMSConfig getCopy() {
		TPMSConfig copy = new TPMSConfig();

		copy.init(this, mObu);

		return copy;
	}

	/**
	 * Clears type, layout, sensors and EBS settings, then re-seeds them from config;
	 * signalListParam, swVersion and mShutdownTimeWakeup are kept.
	 */
	public void clearValues(String groupCatFilter, TPMSConfig config) {
        // A non-empty filter naming any other group leaves everything unchanged; null, an empty
        // string, GROUP_TPMS or GROUP_ALL let the reset run.
        if( groupCatFilter != null && groupCatFilter.length() > 0
                && ! GWProConfigCategories.UserInputFields.GROUP_TPMS.toString().equals(groupCatFilter)
                && ! GWProConfigCategories.UserInputFields.GROUP_ALL.toString().equals(groupCatFilter)
                ) return;

        super.clearValues();

        tpms_Type = null;
        twinTiresAvailable = null;
        mNumAxlesConfigureEbs = null;
        sensorList = new ArrayList<>();
        axleList = new ArrayList<>();
        ebs_data_transmission = null;
        ebsdt_obuValue = null;

        // Runs after the reset, so every field that initConfigFromConfig fills only when null or
        // empty is taken from config.
        if (config != null) {
            initConfigFromConfig(config);
        }
    }

	// returns true if the configuration of the other object has changed more or equal to what is editable by the user through changeParam... functionality
	@Override
	public boolean isChangeDetectedSubItems(GWProConfigCategoryBase other) {
		// Checks run in order and the first difference returns true: type, axle count, EBS
		// transmission, per-tyre states and pressures, then the twin flag. Each check is skipped
		// when the other object leaves that value null, so a sparse change object only reports the
		// fields it actually carries.
		TPMSConfig otherTpms = (TPMSConfig)other;

		if (otherTpms.getType() != null && this.tpms_Type != otherTpms.getType()) {
			return true;
		} else if (otherTpms.getCntAxles() != null && otherTpms.getType() != tpmsType.NONE && (this.getCntAxles() == null || this.getCntAxles().intValue() != otherTpms.getCntAxles().intValue())) {
			return true;
		} else if (otherTpms.getEbsDataTransmissionType() != null && this.getEbsDataTransmissionType() != otherTpms.getEbsDataTransmissionType()) {
			return true;
		} else if (otherTpms.getAxleList() != null) {
			ArrayList<ArrayList<TPMSTire>> otherAxleList = otherTpms.getAxleList();
			if (otherAxleList != null && otherAxleList.size() > 0) {
				int i = 0;
				for (ArrayList<TPMSTire> otherAxle: otherAxleList) {
					if (otherAxle != null && otherAxle.size() > 0) {
						for (TPMSTire otherTire: otherAxle) {
							if (otherTire != null && (otherTire.getTireState() != TPMSTire.tpmsTireState.NONE || otherTire.getNominalPressure() != null)) {
								// A tyre that holds something but is neither CHANGED_NEW nor
								// CHANGED_EMPTY and has no pressure counts as a change without
								// looking for a counterpart.
								if (otherTire.getTireState() != TPMSTire.tpmsTireState.CHANGED_NEW && otherTire.getTireState() != TPMSTire.tpmsTireState.CHANGED_EMPTY
										&& otherTire.getNominalPressure() == null) {
									return true;
								} else {
									TPMSTire thisTire = null;
									// A counterpart is searched only when both objects have the
									// same number of axles and the matching axle has the same
									// number of tyres; a missing counterpart counts as a change.
									if (this.axleList != null && this.axleList.size() == otherAxleList.size()) {
										ArrayList<TPMSTire> thisAxle = this.axleList.get(i);
										if (thisAxle != null && thisAxle.size() == otherAxle.size()) {
											for (TPMSTire item: thisAxle) {
												if (item.getTirePos() == otherTire.getTirePos()) {
													thisTire = item;
													break;
												}
											}
										}
									}
									if (thisTire != null) {
										// These state pairs are treated as unchanged: NONE against
										// CHANGED_EMPTY or NONE, SET against NONE, and SET against
										// CHANGED_NEW carrying the same sensor ID; only then does
										// a differing nominal pressure decide. Any other pair is a
										// change, for example SET here against CHANGED_EMPTY
										// there.
										if ((thisTire.getTireState() == TPMSTire.tpmsTireState.NONE && (otherTire.getTireState() == TPMSTire.tpmsTireState.CHANGED_EMPTY || otherTire.getTireState() == TPMSTire.tpmsTireState.NONE))
												|| (thisTire.getTireState() == TPMSTire.tpmsTireState.SET && otherTire.getTireState() == TPMSTire.tpmsTireState.NONE)
												|| (thisTire.getTireState() == TPMSTire.tpmsTireState.SET && otherTire.getTireState() == TPMSTire.tpmsTireState.CHANGED_NEW && otherTire.getSensorID() != null && otherTire.getSensorID().equals(thisTire.getSensorID()))) {
											if (otherTire.getNominalPressure() != null && (thisTire.getNominalPressure() == null || otherTire.getNominalPressure().intValue() != thisTire.getNominalPressure().intValue())) {
												return true;
											}
										} else {
											return true;
										}
									} else {
										return true;
									}
								}
							}
						}
					}
					i++;
				}
			}
		}

		// Reached only after no earlier difference was found; a null twin flag here against any
		// set flag there counts as a change.
		if (otherTpms.areTwinTiresAvailable() != null) {
			if (this.twinTiresAvailable == null || this.twinTiresAvailable.booleanValue() != otherTpms.areTwinTiresAvailable().booleanValue()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns whether the other object, applied on top of this one, describes a complete setup;
	 * true means nothing is missing. Only IDEM_TPMS needs more than a type: every tyre on axles
	 * after the steer axle that has a sensor record must hold an eight-character sensor ID.
	 */
	@Override
	public boolean isConfigCompleteSubItmes(GWProConfigCategoryBase other) {
		// Not-activated cases count as complete: when other.isActivated is FALSE, or when it is
		// null and this object is not activated either.
		if (!Boolean.TRUE.equals(other.isActivated) && (other.isActivated != null || !Boolean.TRUE.equals(this.isActivated)))
			return true;

		TPMSConfig otherTpms = (TPMSConfig)other;
		// The other object's type wins; this object's type is used only when the other leaves it
		// null, and a null result from both is incomplete.
		TPMSConfig.tpmsType checkTpmsType = ((otherTpms.getType() != null) ? otherTpms.getType() : this.getType());

		if (checkTpmsType == TPMSConfig.tpmsType.IDEM_TPMS) {
			// IDEM_TPMS needs at least one axle besides the steer axle.
			if (otherTpms.getAxleList() == null || otherTpms.getAxleList().size() <= 1) {
				return false;
			} else {
				ArrayList<TPMSTire> otherAxle, thisAxle;
				// Starts at index 1, so steer-axle tyres are never checked for a sensor ID.
				for (int i = 1; i < otherTpms.getAxleList().size(); i++) {
					otherAxle = otherTpms.getAxleList().get(i);
					thisAxle = (this.getAxleList() != null && this.getAxleList().size() > i) ? this.getAxleList().get(i) : null;

					if (otherAxle != null && otherAxle.size() > 0) {
						for (TPMSTire otherTire: otherAxle) {
							if (otherTire != null) {
								TPMSTire checkTire = null;
								// A tyre the user changed is checked on its own; an untouched tyre
								// is looked up in this object's axle at the corresponding
								// position.
								if (otherTire.getTireState() == TPMSTire.tpmsTireState.CHANGED_NEW || otherTire.getTireState() == TPMSTire.tpmsTireState.CHANGED_EMPTY) {
									checkTire = otherTire;
								} else {
									int checkPos = otherTire.getTirePos();
									// When the other object switches from twin to single layout,
									// its positions 1 and 2 map to 0 and 1 here and outer
									// positions get -1, which skips the lookup; the opposite
									// switch is handled in the next branch.
									if (otherTpms.areTwinTiresAvailable() != null) {
										if (Boolean.TRUE.equals(otherTpms.areTwinTiresAvailable()) && Boolean.FALSE.equals(this.areTwinTiresAvailable())) {
											checkPos = (checkPos == 1) ? 0 : (checkPos == 2) ? 1 : -1;
										} else if (Boolean.FALSE.equals(otherTpms.areTwinTiresAvailable()) && Boolean.TRUE.equals(this.areTwinTiresAvailable())) {
											// Going from single to twin layout, position 0 is
											// matched with 1 and position 1 with 2. Any other
											// position is skipped.
											checkPos = (checkPos == 0) ? 1 : (checkPos == 1) ? 2 : -1;
										}
									}
									if (checkPos >= 0 && thisAxle != null) {
										for (TPMSTire cThisTire: thisAxle) {
											if (cThisTire != null && cThisTire.getTirePos() == checkPos) {
												checkTire = cThisTire;
												break;
											}
										}
									}
								}

								// A position with no tyre found passes; a tyre found counts only
								// if it is not emptied and has a sensor ID of exactly eight
								// characters.
								if (checkTire != null) {
									if (checkTire.getTireState() == TPMSTire.tpmsTireState.CHANGED_EMPTY) {
										return false;
									} else {
										String checkVal = checkTire.getSensorID();
										if (checkVal == null || checkVal.length() != 8) {
											return false;
										}
									}
								}
							}
						}
					}
				}
			}
		} else if (checkTpmsType == null) {
			return false;
		}

		return true;
	}

	/**
	 * cntAxles excludes the steer axle, so the list grows to cntAxles + 1 entries. Existing axles
	 * up to the new size are rebuilt with buildNewTireList, surplus axles have their sensors
	 * released, and missing axles are added empty. Sensors on rebuilt axles are released unless
	 * the type is IDEM_TPMS.
	 */
	private void changeNumAxlesInternal(int cntAxles, TPMSConfig otherConfig, boolean forceReset) {
		TPMSConfig.tpmsType checkType = (this.getType() != null) ? this.getType() :
				( otherConfig != null ? otherConfig.getType() : null );

		// Values below zero or above the limit from getMaxNumTpmsAxles for the effective type are
		// ignored without any change.
		if (cntAxles < 0 || cntAxles > getMaxNumTpmsAxles(checkType))
			return;

		if (checkType == TPMSConfig.tpmsType.EBS_PROVIDED) {
			mNumAxlesConfigureEbs = Long.valueOf(cntAxles);
		}

		// Example: going from 2 to 4 axles gives oldAxleCount 3 and newAxleCount 5; indices 0 to 2
		// are rebuilt from the existing tyres and indices 3 and 4 are created new.
		int newAxleCount = cntAxles + 1;
		int oldAxleCount = (axleList != null) ? axleList.size() : 0;

		if (oldAxleCount != newAxleCount || forceReset) {
			ArrayList<ArrayList<TPMSTire>> newAxleList = new ArrayList<>();

			if (oldAxleCount > 0) {
				// otherConfig supplies, per index, the reference tyres whose sensor IDs and tyre
				// configuration strings can be copied onto the rebuilt axle.
				for (int i = 0; i < axleList.size() && i < newAxleCount; i++) {
					ArrayList<TPMSTire> configTyreList = (otherConfig != null && otherConfig.getAxleList() != null && otherConfig.getAxleList().size() > i )
							? otherConfig.getAxleList().get(i) : null;
					newAxleList.add(buildNewTireList(twinTiresAvailable, axleList.get(i), (i == 0), configTyreList, (checkType != tpmsType.IDEM_TPMS)));
				}

				// Dropped axles must release their sensors here, because after the list is
				// replaced those sensors would otherwise stay marked as used with no tyre holding
				// them.
				if (newAxleCount < axleList.size()) {
					for (int i = newAxleCount; i < axleList.size(); i++) {
						ArrayList<TPMSTire> cAxle = axleList.get(i);
						if (cAxle != null && cAxle.size() > 0) {
							for (TPMSTire cTire: cAxle) {
								if (cTire.getSensor() != null)
									cTire.getSensor().setSensorUsed(false);
							}
						}
					}
				}
			}

			// Only reached when growing; new axles get fresh tyres laid out according to the
			// current twin flag.
			if (newAxleCount > oldAxleCount) {
				for (int i = oldAxleCount; i < newAxleCount; i++) {
					ArrayList<TPMSTire> configTyreList = (otherConfig != null && otherConfig.getAxleList() != null && otherConfig.getAxleList().size() > i)
							? otherConfig.getAxleList().get(i) : null;
					newAxleList.add(buildNewTireList(twinTiresAvailable, null, (i == 0), configTyreList, (checkType != tpmsType.IDEM_TPMS)));
				}
			}

			axleList = newAxleList;
		}
	}

	/**
	 * Rebuilds every axle for the new layout only when the flag actually changes; a null flag
	 * counts as different from both true and false.
	 */
	private void changeTwinTiresInternal(boolean hasTwinTires, TPMSConfig otherConfig) {
		TPMSConfig.tpmsType checkType = (this.getType() != null) ? this.getType() :
				( otherConfig != null ? otherConfig.getType() : null );

		if (hasTwinTires) {
			// buildNewTireList keeps the steer axle at two tyres and regroups each other axle into
			// four or two tyres.
			if (!Boolean.TRUE.equals(twinTiresAvailable)) {
				ArrayList<TPMSTire> thisAxle;
				if (axleList != null) {
					for (int i = 0; i < axleList.size(); i++) {
						ArrayList<TPMSTire> configTyreList = (otherConfig != null && otherConfig.getAxleList() != null && otherConfig.getAxleList().size() > i )
								? otherConfig.getAxleList().get(i) : null;
						thisAxle = buildNewTireList(true, axleList.get(i), (i == 0), configTyreList, (checkType != tpmsType.IDEM_TPMS));
						axleList.set(i, thisAxle);
					}
				}
			}

			twinTiresAvailable = true;
		} else {
			if (!Boolean.FALSE.equals(twinTiresAvailable)) {
				ArrayList<TPMSTire> thisAxle;
				if (axleList != null) {
					for (int i = 0; i < axleList.size(); i++) {
						ArrayList<TPMSTire> configTyreList = (otherConfig != null && otherConfig.getAxleList() != null && otherConfig.getAxleList().size() > i )
								? otherConfig.getAxleList().get(i) : null;
						thisAxle = axleList.get(i);

						// The outer tyres 0 and 3 are dropped when reducing to single tyres, so
						// their sensors are released first; the inner tyres' sensors move to the
						// new single positions.
						if (thisAxle.size() == 4) {
							if (thisAxle.get(0) != null && thisAxle.get(0).getSensor() != null) {
								thisAxle.get(0).getSensor().setSensorUsed(false);
							}
							if (thisAxle.get(3) != null && thisAxle.get(3).getSensor() != null) {
								thisAxle.get(3).getSensor().setSensorUsed(false);
							}
						}

						thisAxle = buildNewTireList(false, axleList.get(i), (i == 0), configTyreList, (checkType != tpmsType.IDEM_TPMS));
						axleList.set(i, thisAxle);
					}
				}
			}

			twinTiresAvailable = false;
		}
	}

	/**
	 * AirSave presence is read from DIG_IN_1 of the new in/out configuration when it assigns that
	 * input any function, and otherwise from the current one.
	 */
	public void updateOnAirSaveChanged(InOutConfig newInOutConfig, InOutConfig inOutConfig, TPMSConfig oldConfig) {
		boolean isAirSaveInstalled = ((newInOutConfig != null && newInOutConfig.getInOutFunction(InOutConfig.InOutId.DIG_IN_1) != null)
				? (newInOutConfig.getInOutFunction(InOutConfig.InOutId.DIG_IN_1) == InOutConfig.InOutFunction.AIRSAVE)
				: (inOutConfig != null && inOutConfig.getInOutFunction(InOutConfig.InOutId.DIG_IN_1) == InOutConfig.InOutFunction.AIRSAVE));

		// Without AirSave hardware an AIRSAVE or AIRSAVE_CUSTOM transmission is switched to NONE;
		// when this object has no transmission of its own, the old configuration decides whether
		// that reset is needed.
		if (! isAirSaveInstalled) {
			//Remove AIRSAVE transmission to EBS if AIRSAVE hardware is removed
			if (ebs_data_transmission == TPMSConfig.ebsDataTransType.AIRSAVE || ebs_data_transmission == ebsDataTransType.AIRSAVE_CUSTOM) {
				ebs_data_transmission = TPMSConfig.ebsDataTransType.NONE;
			} else if (ebs_data_transmission == null && oldConfig != null && (oldConfig.getEbsDataTransmissionType() == ebsDataTransType.AIRSAVE || oldConfig.getEbsDataTransmissionType() == ebsDataTransType.AIRSAVE_CUSTOM)) {
				ebs_data_transmission = TPMSConfig.ebsDataTransType.NONE;
			}
		} else  {
			// With AirSave present a missing type becomes NONE, so the type is never null
			// afterwards.
			if (tpms_Type == null) {
				tpms_Type = tpmsType.NONE;
			}
		}
	}

	/**
	 * Applies one user input to this configuration. The return value tells whether the parameter
	 * belongs here and was taken; for a known parameter with a bad value it is sometimes still
	 * true, for example an unparsable axle count, which leaves the configuration unchanged.
	 */
	public boolean applyParamChange(String param, String value, TPMSConfig otherConfig) {
		if (GWProConfigCategories.UserInputFields.GROUP_TPMS.toString().equals(param)) {
			// Any value other than "true" deactivates the TPMS and runs disableAll.
			isActivated = "true".equals(value);
			if (Boolean.FALSE.equals(isActivated))
				this.disableAll();
			return true;
		}
		// Forces IDEM_TPMS with UN_ECE_R141 transmission when set to "true", but reports false in
		// every case.
		if (GWProConfigCategories.UserInputFields.TPMS_STANDALONE.toString().equals(param)) {
			if ("true".equals(value)) {
				if (this.tpms_Type != TPMSConfig.tpmsType.IDEM_TPMS)
					tpms_Type = TPMSConfig.tpmsType.IDEM_TPMS;
				if (this.ebs_data_transmission != TPMSConfig.ebsDataTransType.UN_ECE_R141)
					this.ebs_data_transmission = TPMSConfig.ebsDataTransType.UN_ECE_R141;
			}
			return false;
		}
		if (GWProConfigCategories.UserInputFields.TPMS_TYPE.toString().equals(param)) {
			if (TPMSConfig.tpmsType.IDEM_TPMS.toString().equals(value)) {
				this.tpms_Type = TPMSConfig.tpmsType.IDEM_TPMS;
			} else if (TPMSConfig.tpmsType.EBS_PROVIDED.toString().equals(value)) {

				// The count is taken before the type changes, so it reflects the previous layout:
				// an IDEM_TPMS list of 4 axles gives 3, which is then capped at the EBS_PROVIDED
				// limit.
				int cntAxle = (getCntAxles() != null) ? getCntAxles().intValue() : 0;
				this.tpms_Type = TPMSConfig.tpmsType.EBS_PROVIDED;
				this.ebs_data_transmission = TPMSConfig.ebsDataTransType.NONE;
				try {
					// forceReset rebuilds every axle even when the count is unchanged, so sensors
					// assigned under IDEM_TPMS are released for EBS_PROVIDED.
					changeNumAxlesInternal(cntAxle > getMaxNumTpmsAxles(this.tpms_Type) ? getMaxNumTpmsAxles(this.tpms_Type) : cntAxle, otherConfig, true);
					checkAndRemoveSpareTires(otherConfig);
				} catch (Exception ex) {
				}
			} else if (TPMSConfig.tpmsType.NONE.toString().equals(value)) {
				// Switching to NONE clears an UN_ECE_R141 transmission and then disables all tyres
				// and sensors.
				tpms_Type = TPMSConfig.tpmsType.NONE;
				if (this.ebs_data_transmission == ebsDataTransType.UN_ECE_R141 || (otherConfig != null && otherConfig.getEbsDataTransmissionType() == ebsDataTransType.UN_ECE_R141)) {
					this.ebs_data_transmission = ebsDataTransType.NONE;
				}
				disableAll();
			} else {
				return false;
			}
			return true;
		}
		// Integer.valueOf throws for non-numeric text, and the catch leaves the axle list as it
		// was.
		if (GWProConfigCategories.UserInputFields.TPMS_CNT_AXLES.toString().equals(param)) {
			try {
				changeNumAxlesInternal(Integer.valueOf(value), otherConfig, false);
				checkAndRemoveSpareTires(otherConfig);
			} catch (Exception ex) {
				//Invalid input string
			}
			return true;
		}
		if (GWProConfigCategories.UserInputFields.TPMS_TWIN_TIRES.toString().equals(param)) {
			if ("true".equals(value) || "false".equals(value)) {
				changeTwinTiresInternal("true".equals(value), otherConfig);
				checkAndRemoveSpareTires(otherConfig);
			} else
				return false;
			return true;
		}
		// Only exact enum constant names are taken; anything else keeps the current transmission
		// type.
		if (GWProConfigCategories.UserInputFields.TPMS_EBSDATATRANS.toString().equals(param)) {
			try {
				this.ebs_data_transmission = ebsDataTransType.valueOf(value);
			} catch (Exception e) {}
			return true;
		}
		return false;
	}

	/**
	 * position has the form "axle_wheel", and a missing part widens the change to all axles or all
	 * wheels. The method returns false only for parameters other than nominal pressure, sensor ID
	 * and sensor removal.
	 */
	public boolean applyParamChange(String param, String value, String position, TPMSConfig otherConfig) {
		if (GWProConfigCategories.UserInputFields.TPMS_NOM_PRESSURE.toString().equals(param)) {
			int axleIndex = -1;
			int wheelIndex = -1;
			try {
				//Get axle index and wheel position index
				if (position != null) {
					// Examples: "2_1" sets axle 2, wheel 1; "2_" sets every wheel of axle 2; "_1"
					// sets wheel 1 on every axle; null sets every tyre.
					int posSeparatorIndex = position.indexOf("_");
					if (posSeparatorIndex > 0) {
						axleIndex = Integer.parseInt(position.substring(0, posSeparatorIndex));
					}
					if (posSeparatorIndex + 1 < position.length()) {
						wheelIndex = Integer.parseInt(position.substring(posSeparatorIndex + 1));
					} else if (position.length() == 1 && !"_".equals(position))
						return true; //Failed to parse pos
				}

				//General preparation
				TPMSConfig.tpmsType checkType = (this.getType() != null) ? this.getType() :
						( otherConfig != null ? otherConfig.getType() : null );
				// The value is parsed before any tyre is touched, so a non-numeric pressure
				// changes nothing.
				int nomPressure = Integer.parseInt(value);

				if (this.axleList != null) {
					int axleStartIndex = (axleIndex >= 0) ? axleIndex : 0;
					for (int i = axleStartIndex; i < this.axleList.size(); i++) {
						ArrayList<TPMSTire> cAxle = this.axleList.get(i);
						// Under EBS_PROVIDED the steer axle has no monitored tyres, so index 0 is
						// skipped.
						if (checkType == TPMSConfig.tpmsType.EBS_PROVIDED && i == 0)
							continue; //No tire to be changed here

						if (cAxle != null) {
							//Change the pressures
							int startWheel = (wheelIndex >= 0) ? wheelIndex : 0;
							for (int j = startWheel; j < cAxle.size(); j++) {
								TPMSTire cWheel = cAxle.get(j);
								if (cWheel != null)
									cWheel.setNominalPressure(nomPressure);

								if (wheelIndex >= 0)
									break;
							}
						}

						if (axleIndex >= 0)
							break;
					}
				}
			} catch (Exception ex) {
				//Invalid position parameter or value
			}
		} else if (GWProConfigCategories.UserInputFields.TPMS_SENSOR_ID.toString().equals(param)
							|| GWProConfigCategories.UserInputFields.TPMS_SENSOR_EMPTY.toString().equals(param)) {
			try {
				// Both parameters share the lookup; TPMS_SENSOR_EMPTY removes the sensor from the
				// tyre instead of assigning the value.
				boolean isSensorRemoval = GWProConfigCategories.UserInputFields.TPMS_SENSOR_EMPTY.toString().equals(param);
				int axle = -1, pos = -1;
				// Needs at least "a_b", so "1_2" gives axle 1, tyre 2; shorter or malformed
				// positions leave both at -1 and no tyre is chosen.
				if (position != null && position.length() >= 3) {
					try {
						int posSeparator = position.indexOf("_");
						axle = Integer.parseInt(position.substring(0, posSeparator));
						pos = Integer.parseInt(position.substring(posSeparator + 1));
					} catch (Exception ex) {
						//no position found
					}
				}
				// An out-of-range axle or tyre gives null, and setSensorInternal then returns
				// before creating or releasing any sensor.
				TPMSTire position2Change = ((axle >= 0 && pos >= 0) && this.axleList != null && this.axleList.size() > axle && this.axleList.get(axle) != null
							&& this.axleList.get(axle).size() > pos) ? this.axleList.get(axle).get(pos) : null;

				setSensorInternal(position2Change, value, isSensorRemoval, (otherConfig != null) ? otherConfig.getAxleList() : null);

			} catch (Exception ex) {
				//Invalid input string
			}

			return true;

		} else {
			return false;
		}
		return true;
	}

	/**
	 * Frees a sensor ID being moved onto tire2Change. The first other tyre in this object's axles
	 * that holds the ID loses it and becomes CHANGED_EMPTY; only when none does, the reference
	 * axles are searched for the ID. At most one tyre is changed.
	 */
	private void clearSensorIdFromOtherTire(ArrayList<ArrayList<TPMSTire>> configTyreList, String sensorID, TPMSTire tire2Change) {
		if (sensorID == null || sensorID.length() <= 0)
			return;

		if (this.axleList != null && this.axleList.size() > 0) {
			for (ArrayList<TPMSTire> cAxle: this.axleList) {
				if (cAxle != null && cAxle.size() > 0) {
					for (TPMSTire cTire: cAxle) {
						if (cTire != null && cTire != tire2Change && cTire.getSensor() != null
								&& sensorID.equals(cTire.getSensorID())) {
							cTire.setSensor(null);
							cTire.setTireState(TPMSTire.tpmsTireState.CHANGED_EMPTY);
							return;
						}
					}
				}
			}
		}

		// The reference tyre is matched to this object's tyre by axle index and tyre position, and
		// that tyre is marked CHANGED_EMPTY only when it holds no sensor of its own.
		if (configTyreList != null && configTyreList.size() > 0) {
			int axleIndex = 0;
			for (ArrayList<TPMSTire> cAxle: configTyreList) {
				if (cAxle != null && cAxle.size() > 0) {
					for (TPMSTire cTire: cAxle) {
						if (cTire != null && cTire != tire2Change && cTire.getSensor() != null && sensorID.equals(cTire.getSensorID())) {
							TPMSTire thisTire = null;
							if (this.axleList != null && this.axleList.size() > axleIndex) {
								ArrayList<TPMSTire> thisAxle = this.axleList.get(axleIndex);
								if (thisAxle != null && thisAxle.size() > cTire.getTirePos()) {
									thisTire = thisAxle.get(cTire.getTirePos());
									if (thisTire != null && thisTire.getSensor() == null) {
										thisTire.setSensor(null);
										thisTire.setTireState(TPMSTire.tpmsTireState.CHANGED_EMPTY);
										return;
									}
								}
							}
						}
					}
				}
				axleIndex++;
			}
		}
	}

	/**
	 * Looks up the sensor by ID, releases the tyre's previous sensor unless it is the same one,
	 * and adds the ID to sensorList when unknown. Assigning marks the tyre CHANGED_NEW; a sensor
	 * already in use is first taken away from its other tyre. Removal releases the sensor and
	 * marks the tyre CHANGED_EMPTY.
	 */
	private void setSensorInternal(TPMSTire sensor2SetTire, String newSensorID, boolean isSensorRemovalOrEmpty, ArrayList<ArrayList<TPMSTire>> configTyreList) {
		TPMSSensor targetSensor = null;
		if (newSensorID != null && newSensorID.length() > 0 && this.sensorList != null) {
			for (TPMSSensor sensor: this.sensorList) {
				if (newSensorID.equals(sensor.getSensorID())) {
					targetSensor = sensor;
					break;
				}
			}
		}

		// The lookup above happens first, but nothing is changed for a null tyre, not even a new
		// pool entry.
		if (sensor2SetTire == null)
			return;

		//Release existing selected sensor on this tire
		TPMSSensor oldSensor = sensor2SetTire.getSensor();
		// Re-assigning the same ID keeps the sensor marked as used instead of releasing it and
		// marking it again.
		if (oldSensor != null) {
			if (targetSensor != null && targetSensor.getSensorID().equals(oldSensor.getSensorID())) {
				//Same sensor -> don't release
			} else {
				oldSensor.setSensorUsed(false);
			}
		}

		//New sensor selected
		if (targetSensor == null && newSensorID != null && newSensorID.length() > 0) {
			// An unknown ID is added to the pool even for removal, so IDs read from a reference
			// configuration become selectable.
			targetSensor = new TPMSSensor();
			targetSensor.setSensorID(newSensorID);
			this.sensorList.add(targetSensor);
		}

		if (! isSensorRemovalOrEmpty) {
			if (targetSensor != null) {
				// A sensor can sit on one tyre only, so an ID already used elsewhere is moved
				// rather than shared; its used flag stays set.
				if (Boolean.TRUE.equals(targetSensor.getSensorUsed())) {
					clearSensorIdFromOtherTire(configTyreList, newSensorID, sensor2SetTire);
				} else {
					targetSensor.setSensorUsed(true);
				}
			}
			sensor2SetTire.setTireState(TPMSTire.tpmsTireState.CHANGED_NEW);
			sensor2SetTire.setSensor(targetSensor);
		} else {
			// The released sensor is the one named by newSensorID, which is the tyre's own ID when
			// called to reset a tyre.
			if (targetSensor != null) {
				//Release the sensor
				targetSensor.setSensorUsed(false);
			}
			sensor2SetTire.setTireState(TPMSTire.tpmsTireState.CHANGED_EMPTY);
			sensor2SetTire.setSensor(null);
		}

	}

	// Remark: newAxle can be null, in this case a full new axle gets generated
	private ArrayList<TPMSTire> buildNewTireList(boolean getTwinTires, ArrayList<TPMSTire> newAxle, boolean isSteerAxle,
												ArrayList<TPMSTire> configTyreList, boolean resetExistingSensors) {
		// Returns the new tyre list for one axle. Existing tyres are reused when the layout is
		// unchanged and replaced by new TPMSTire objects when switching between twin and single.
		// Missing sensor IDs are taken from configTyreList, and with resetExistingSensors every
		// carried-over sensor is released instead.
		ArrayList<TPMSTire> retNewAxle = new ArrayList<>();

		// The steer axle always has two tyres, whatever the twin flag.
		if (isSteerAxle) {
			//Steer axle
			if (newAxle != null) {
				TPMSTire cNewTire = newAxle.get(0);
				TPMSTire configTire = (configTyreList != null && configTyreList.size() == 2) ? configTyreList.get(0) : null;

				// A tyre that already has an ID keeps it unless resetting; a tyre without one
				// tries the reference tyre, and resetting then marks it CHANGED_EMPTY.
				if (cNewTire.getSensorID().length() > 0) {
					if (resetExistingSensors) {
						//Release the existing sensor
						setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
					}
				} else {
					//Try to create the sensor based on sensor list
					if (configTire != null && configTire.getSensorID().length() > 0) {
						setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
					}
				}
				if (cNewTire.getNominalPressure() != null) {
					// On the steer axle a reset also clears the nominal pressure; the other axles
					// keep theirs.
					Integer nmlPressure = (resetExistingSensors) ? null : cNewTire.getNominalPressure().intValue();
					cNewTire.setNominalPressure(nmlPressure);
				}
				cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
				retNewAxle.add(cNewTire); //Left tire

				cNewTire = newAxle.get(1);
				configTire = (configTyreList != null && configTyreList.size() == 2) ? configTyreList.get(1) : null;
				if (cNewTire.getSensorID().length() > 0) {
					if (resetExistingSensors) {
						//Release the existing sensor
						setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
					}
				} else {
					//Try to create the sensor based on sensor list
					if (configTire != null && configTire.getSensorID().length() > 0) {
						setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
					}
				}
				if (cNewTire.getNominalPressure() != null) {
					Integer nmlPressure = (resetExistingSensors) ? null : cNewTire.getNominalPressure().intValue();
					cNewTire.setNominalPressure(nmlPressure);
				}
				cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
				retNewAxle.add(cNewTire); //Right tire
			} else {
				// A brand-new steer axle gets two empty tyres at positions 0 and 1.
				TPMSTire newTire = new TPMSTire(0);
				retNewAxle.add(newTire); //Left tire

				newTire = new TPMSTire(1);
				retNewAxle.add(newTire); //Right tire
			}
		} else {
			if (newAxle != null) {
				//Tab axle
				if (newAxle.size() == 4) {
					//Tab axle with twin tires so far

					if (getTwinTires) {
						//Twin tires still available
						TPMSTire cNewTire = newAxle.get(0);
						// The reference axle is only used position by position when it is also a
						// twin axle; a single reference axle can only supply the inner positions.
						TPMSTire configTire = (configTyreList != null && configTyreList.size() == 4) ? configTyreList.get(0) : null;

						if (cNewTire.getSensorID().length() > 0) {
							if (resetExistingSensors) {
								//Release the existing sensor
								setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
							}
						} else {
							//Try to create the sensor based on sensor list
							if (configTire != null && configTire.getSensorID().length() > 0) {
								setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
							}
						}
						if (cNewTire.getNominalPressure() != null) {
							cNewTire.setNominalPressure(cNewTire.getNominalPressure().intValue());
						}
						cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(cNewTire); //Left, outer tire

						cNewTire = newAxle.get(1);
						// A single-layout reference axle maps its tyres 0 and 1 onto the inner
						// positions 1 and 2.
						configTire = (configTyreList != null && configTyreList.size() == 4) ? configTyreList.get(1) : (configTyreList != null ? configTyreList.get(0) : null);
						if (cNewTire.getSensorID().length() > 0) {
							if (resetExistingSensors) {
								//Release the existing sensor
								setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
							}
						} else {
							//Try to create the sensor based on sensor list
							if (configTire != null && configTire.getSensorID().length() > 0) {
								setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
							}
						}
						if (cNewTire.getNominalPressure() != null) {
							cNewTire.setNominalPressure(cNewTire.getNominalPressure().intValue());
						}
						cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(cNewTire); //Left, inner tire

						cNewTire = newAxle.get(2);
						configTire = (configTyreList != null && configTyreList.size() == 4) ? configTyreList.get(2) : (configTyreList != null ? configTyreList.get(1) : null);
						if (cNewTire.getSensorID().length() > 0) {
							if (resetExistingSensors) {
								//Release the existing sensor
								setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
							}
						} else {
							//Try to create the sensor based on sensor list
							if (configTire != null && configTire.getSensorID().length() > 0) {
								setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
							}
						}
						if (cNewTire.getNominalPressure() != null) {
							cNewTire.setNominalPressure(cNewTire.getNominalPressure().intValue());
						}
						cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(cNewTire); //Right, inner tire

						cNewTire = newAxle.get(3);
						configTire = (configTyreList != null && configTyreList.size() == 4) ? configTyreList.get(3) : null;
						if (cNewTire.getSensorID().length() > 0) {
							if (resetExistingSensors) {
								//Release the existing sensor
								setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
							}
						} else {
							//Try to create the sensor based on sensor list
							if (configTire != null && configTire.getSensorID().length() > 0) {
								setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
							}
						}
						if (cNewTire.getNominalPressure() != null) {
							cNewTire.setNominalPressure(cNewTire.getNominalPressure().intValue());
						}
						cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(cNewTire); //Right, outer tire
					} else {
						// Twin tires to be reduced to single tires
						TPMSTire cNewTire = new TPMSTire(0);
						// The new single tyres 0 and 1 inherit sensor and pressure from the old
						// inner tyres 1 and 2; the outer tyres' sensors were released by the
						// caller.
						TPMSTire existingSensor = newAxle.get(1);
						TPMSTire configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(1) : configTyreList.get(0)) : null;
						if (existingSensor != null && existingSensor.getSensorID().length() > 0) {
							setSensorInternal(cNewTire, existingSensor.getSensorID(), resetExistingSensors, null);
						} else if (configTire != null && configTire.getSensorID().length() > 0){
							setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
						}
						if (existingSensor != null && existingSensor.getNominalPressure() != null) {
							cNewTire.setNominalPressure(existingSensor.getNominalPressure());
						}
						cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(cNewTire); //Left tire

						cNewTire = new TPMSTire(1);
						existingSensor = newAxle.get(2);
						configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(2) : configTyreList.get(1)) : null;
						if (existingSensor != null && existingSensor.getSensorID().length() > 0) {
							setSensorInternal(cNewTire, existingSensor.getSensorID(), resetExistingSensors, null);
						} else if (configTire != null && configTire.getSensorID().length() > 0){
							setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
						}
						if (existingSensor != null && existingSensor.getNominalPressure() != null) {
							cNewTire.setNominalPressure(existingSensor.getNominalPressure());
						}
						cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(cNewTire); //Right tire
					}
				} else {
					// Going to twin layout, the old single tyres 0 and 1 become inner tyres 1 and
					// 2; the new outer tyres 0 and 3 only get an ID when the reference axle has
					// four tyres.
					if (getTwinTires) {
						TPMSTire configTire;
						configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(0) : null) : null;

						TPMSTire newTire = new TPMSTire(0);
						if (configTire != null && configTire.getSensorID().length() > 0) {
							setSensorInternal(newTire, configTire.getSensorID(), resetExistingSensors, null);
						}
						newTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(newTire);

						newTire = new TPMSTire(1);
						TPMSTire existingSensor = newAxle.get(0);
						configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(1) : configTyreList.get(0)) : null;
						if (existingSensor != null && existingSensor.getSensorID().length() > 0) {
							setSensorInternal(newTire, existingSensor.getSensorID(), resetExistingSensors, null);
						} else if (configTire != null && configTire.getSensorID().length() > 0){
							setSensorInternal(newTire, configTire.getSensorID(), resetExistingSensors, null);
						}
						if (existingSensor != null && existingSensor.getNominalPressure() != null) {
							newTire.setNominalPressure(existingSensor.getNominalPressure());
						}
						newTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(newTire);

						newTire = new TPMSTire(2);
						existingSensor = newAxle.get(1);
						configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(2) : configTyreList.get(1)) : null;
						if (existingSensor != null && existingSensor.getSensorID().length() > 0) {
							setSensorInternal(newTire, existingSensor.getSensorID(), resetExistingSensors, null);
						} else if (configTire != null && configTire.getSensorID().length() > 0){
							setSensorInternal(newTire, configTire.getSensorID(), resetExistingSensors, null);
						}
						if (existingSensor != null && existingSensor.getNominalPressure() != null) {
							newTire.setNominalPressure(existingSensor.getNominalPressure());
						}
						newTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(newTire);

						configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(3) : null) : null;

						newTire = new TPMSTire(3);
						if (configTire != null && configTire.getSensorID().length() > 0) {
							setSensorInternal(newTire, configTire.getSensorID(), resetExistingSensors, null);
						}
						newTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
						retNewAxle.add(newTire);
					} else {
						// Single (non twin) tires are available
						TPMSTire cNewTire = newAxle.get(0);
						// The reference axle's inner tyres 1 and 2 supply IDs when it is a twin
						// axle, otherwise its tyres 0 and 1.
						TPMSTire configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(1) : configTyreList.get(0)) : null;

						if (cNewTire != null) {
							if (cNewTire.getSensorID().length() > 0) {
								if (resetExistingSensors) {
									//Release the existing sensor
									setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
								}
							} else {
								//Try to create the sensor based on sensor list
								if (configTire != null && configTire.getSensorID().length() > 0) {
									setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
								}
							}
							if (cNewTire.getNominalPressure() != null) {
								cNewTire.setNominalPressure(cNewTire.getNominalPressure().intValue());
							}
							cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
							retNewAxle.add(cNewTire); //Left tire

							cNewTire = newAxle.get(1);
							configTire = (configTyreList != null) ? (configTyreList.size() == 4 ? configTyreList.get(2) : configTyreList.get(1)) : null;
							if (cNewTire.getSensorID().length() > 0) {
								if (resetExistingSensors) {
									//Release the existing sensor
									setSensorInternal(cNewTire, cNewTire.getSensorID(), true, null);
								}
							} else {
								//Try to create the sensor based on sensor list
								if (configTire != null && configTire.getSensorID().length() > 0) {
									setSensorInternal(cNewTire, configTire.getSensorID(), resetExistingSensors, null);
								}
							}
							if (cNewTire.getNominalPressure() != null) {
								cNewTire.setNominalPressure(cNewTire.getNominalPressure().intValue());
							}
							cNewTire.setTyreConfString((configTire != null) ? configTire.getTyreConfString() : null);
							retNewAxle.add(cNewTire); //Right tire
						}
					}
				}
			} else {
				// A new non-steer axle gets four empty tyres for a twin layout, otherwise two.
				if (getTwinTires) {
					retNewAxle.add(new TPMSTire(0));
					retNewAxle.add(new TPMSTire(1));
					retNewAxle.add(new TPMSTire(2));
					retNewAxle.add(new TPMSTire(3));
				} else {
					retNewAxle.add(new TPMSTire(0));
					retNewAxle.add(new TPMSTire(1));
				}
			}
		}
		return retNewAxle;
	}

	/**
	 * Fills only values this object still lacks: the twin flag, the type when the reference is
	 * EBS_PROVIDED, and an empty axle skeleton. Values already set are never overwritten.
	 */
	public void initConfigFromConfig(TPMSConfig otherConfig) {
		if (otherConfig != null) {
			if (twinTiresAvailable == null) {
				if (otherConfig.areTwinTiresAvailable() == null)
					twinTiresAvailable = false;
				else
					twinTiresAvailable = otherConfig.areTwinTiresAvailable();
			}
			if (tpms_Type == null) {
				if (otherConfig.getType() == TPMSConfig.tpmsType.EBS_PROVIDED) {
					tpms_Type = TPMSConfig.tpmsType.EBS_PROVIDED;
					if (getNumAxlesConfigureEbs() == null && otherConfig.getNumAxlesConfigureEbs() != null) {
						// The EBS axle count is bounded: 7 becomes 5, 0 or a negative count
						// becomes 3, and 1 to 5 are copied.
						if (otherConfig.getNumAxlesConfigureEbs() > 5) mNumAxlesConfigureEbs = 5l;
						if (otherConfig.getNumAxlesConfigureEbs() <= 0) mNumAxlesConfigureEbs = 3l;
						if (otherConfig.getNumAxlesConfigureEbs() > 0 && otherConfig.getNumAxlesConfigureEbs() <= 5) mNumAxlesConfigureEbs = otherConfig.getNumAxlesConfigureEbs();
					}
				}
			}

			ArrayList<ArrayList<TPMSTire>> configTyreList = otherConfig.getAxleList();
			// The skeleton mirrors the reference layout with empty tyres: a four-tyre axle gets
			// four, any other axle two, and a null axle an empty list.
			if (configTyreList != null && (axleList == null || axleList.size() == 0)) {
				//Own list is not yet filled, check if the passed in list can be used
				axleList = new ArrayList<>();
				for (ArrayList<TPMSTire> cAxle: configTyreList) {
					ArrayList<TPMSTire> curAxle = new ArrayList<>();

					if (cAxle != null) {
						if (cAxle.size() == 4) {
							curAxle.add(new TPMSTire(0));
							curAxle.add(new TPMSTire(1));
							curAxle.add(new TPMSTire(2));
							curAxle.add(new TPMSTire(3));
						} else {
							curAxle.add(new TPMSTire(0));
							curAxle.add(new TPMSTire(1));
						}
					}

					axleList.add(curAxle);
				}

				checkAndRemoveSpareTires(otherConfig);
			}
		}
	}

	/**
	 * Rebuilds the configuration from device parameters and runtime signals: sensor pool and
	 * version from signals, then type, axle count and twin layout from parameters, then tyres per
	 * axle, activation and EBS transmission. Any exception ends the update and keeps the fields
	 * already set. isConfigFromPlainFile skips importing sensor positions unless
	 * retainSensorIDsAndTwinTires is set.
	 */
	public void setConfigFromOBU(GWProParams otherNewObuParams, GWProSignals otherRtSignals, boolean isConfigFromPlainFile, TPMSConfig otherConfig, boolean retainSensorIDsAndTwinTires) {
		try {
			OBU.OBUType obuType = (mObu != null) ? mObu.getType() : null;

			if (otherRtSignals != null) {
				// The first signal is preferred; the second is used only on GW_PRO when the first
				// is missing or NOT_AVAILABLE, and the pool is refilled only from a VALID,
				// non-empty value.
				OBUSignal mainOBUSignal = otherRtSignals.getSignal("arr_TpmsTireInternUnconfigured", null);
				OBUSignal fallbackOBUSignal = otherRtSignals.getSignal("arr_TpmsTireInternUnconfiguredSensors", null);
				OBUSignal sensorSignal = (mainOBUSignal != null && mainOBUSignal.getState() != OBUSignal.signalState.NOT_AVAILABLE) ?
						mainOBUSignal :
						(obuType == OBU.OBUType.GW_PRO ? fallbackOBUSignal : null);

				if (sensorSignal != null && sensorSignal.getState() == OBUSignal.signalState.VALID) {
					//Update sensor list from signal
					if (sensorSignal.getValue() != null && sensorSignal.getValue().length() > 0)
						createSensorIDList(sensorSignal.getValue());
				}

				OBUSignal tpmsObuSwApiVersionSignal = otherRtSignals.getSignal("int_SWVersion", null);
				if (tpmsObuSwApiVersionSignal != null && tpmsObuSwApiVersionSignal.getState() == OBUSignal.signalState.VALID)
					swVersion = tpmsObuSwApiVersionSignal.getValue();
			}

			if (otherNewObuParams != null && otherNewObuParams.getParams() != null && otherNewObuParams.getParams().size() > 0) {
				// The remaining steps run only when at least one parameter is present, so an empty
				// parameter set leaves type, layout and activation untouched.
				OBUParam param = otherNewObuParams.getParam("p_ShutdownTimeWakeup", otherNewObuParams.getParams());
				if (param != null && param.getOrgType() == OBUParam.fv_type.LONG && param.getValue().length() > 0) {
					try {
						mShutdownTimeWakeup = Long.parseLong(param.getValue());
					} catch (Exception ex) {
						mShutdownTimeWakeup = null;
					}
				}

				OBUParam paramTpmsEnabled = otherNewObuParams.getParam("p_TpmsEnabled", otherNewObuParams.getParams());
				// TPMS counts as enabled only for the exact value "1".
				boolean isTpmsEnabled = (paramTpmsEnabled != null && paramTpmsEnabled.getValue() != null && "1".equals(paramTpmsEnabled.getValue()));

				OBUParam paramTpms = otherNewObuParams.getParam("p_TpmsType", otherNewObuParams.getParams());
				// "none", "idem", "wabco_ivtm" and "ebs_provided" map to types, any other text to
				// UNKNOWN; a missing parameter leaves the type null so later steps can detect it.
				TPMSConfig.tpmsType tpmsTypeTarget =
						(paramTpms != null && paramTpms.getValue() != null) ?
								("none".equals(paramTpms.getValue()) ? TPMSConfig.tpmsType.NONE :
										("idem".equals(paramTpms.getValue()) ? TPMSConfig.tpmsType.IDEM_TPMS :
												("wabco_ivtm".equals(paramTpms.getValue()) || "ebs_provided".equals(paramTpms.getValue()) ? TPMSConfig.tpmsType.EBS_PROVIDED
														: TPMSConfig.tpmsType.UNKNOWN))) :
								null;

				OBUParam paramTpmsNumAxles = otherNewObuParams.getParam("p_TpmsNumAxles", otherNewObuParams.getParams());
				int tpmsAxleCount = -1;
				try {
					if (paramTpmsNumAxles != null && paramTpmsNumAxles.getValue() != null) {
						tpmsAxleCount = Integer.parseInt(paramTpmsNumAxles.getValue());
					}
				} catch (Exception ex) {
					tpmsAxleCount = -1;
				}
				try {
					// The axle count is capped at the limit for the detected type; -1 from a
					// missing or bad value is kept and later turned into 0.
					if (tpmsAxleCount > getMaxNumTpmsAxles(tpmsTypeTarget))
						tpmsAxleCount = getMaxNumTpmsAxles(tpmsTypeTarget);
				} catch (Exception ex) {
				}

				OBUParam paramTpmsNumAxles_EBS = otherNewObuParams.getParam("p_EbsTrailerNumberOfAxles", otherNewObuParams.getParams());
				int tpmsAxleCount_EBS = -1;
				mNumAxlesConfigureEbs = null;
				try {
					Long val = (paramTpmsNumAxles_EBS != null && paramTpmsNumAxles_EBS.getValue() != null) ?
									Long.parseLong(paramTpmsNumAxles_EBS.getValue()) : null;
					mNumAxlesConfigureEbs = val;
					if (val != null) {
						//Limit the EBS axle count to 5 when configured from plain file
						if (isConfigFromPlainFile && val > 5) mNumAxlesConfigureEbs = 5l;

						// A plain file caps the EBS axle count at 5; zero or negative counts give
						// -1, which means "no axles" once an EBS raw signal group selects this
						// count.
						tpmsAxleCount_EBS = (mNumAxlesConfigureEbs.longValue() > 0) ? mNumAxlesConfigureEbs.intValue() : -1;
					}
				} catch (Exception ex) {
					tpmsAxleCount_EBS = -1;
				}

				OBUParam paramTpmsTwinTires = otherNewObuParams.getParam("p_TpmsTwinTires", otherNewObuParams.getParams());
				// Any value other than "1" means single tyres, though sensor positions found below
				// can still switch it to twin.
				Boolean tpmsUseTwinTires =
						(paramTpmsTwinTires != null && paramTpmsTwinTires.getValue() != null && "1".equals(paramTpmsTwinTires.getValue())) ?
								Boolean.TRUE : Boolean.FALSE;

				boolean isIdemTpmsFound = false;
				boolean isIdemTpmsTwinDetected = false;
				int maxIOemAxleDetected = -1;
				// Scans parameters named like p_SensorPositionXY, 18 characters long, whose value
				// is non-empty and not "0" or "0x0"; X is a hex axle index and Y a tyre digit.
				if (! isConfigFromPlainFile || retainSensorIDsAndTwinTires) { //No import of sensors for Idem TPMS from initial config plain file
					Iterator<OBUParam> mRawTpmsTireParamsIterator = otherNewObuParams.getParams().iterator();
					while (mRawTpmsTireParamsIterator.hasNext()) {
						OBUParam curParam = mRawTpmsTireParamsIterator.next();

						if (curParam.getName().startsWith("p_SensorPosition") && curParam.getName().length() == 18
								&& curParam.getValue() != null && curParam.getValue().length() > 0
								&& ! curParam.getValue().equals("0") && ! curParam.getValue().equals("0x0")) {
							int axleIndex = -1, axleWheel = -1;
							try {
								//Full sensor ID found in p_SensorPositionXY
								axleIndex = TPMSConfig.parseAxleIndexFromParam(curParam.getName(), getMaxNumTpmsAxles(TPMSConfig.tpmsType.IDEM_TPMS));
								axleWheel = Integer.parseInt(curParam.getName().substring(17, 18));
								if (axleIndex >= getMaxNumTpmsAxles(TPMSConfig.tpmsType.IDEM_TPMS) || axleIndex < 0)
									continue;
								// Tyre digits 0 to 3 are accepted on any axle index and 8 or 9
								// only on index 0; importConfiguredSensor uses 8 and 9 for the
								// steer axle and 0 to 3 for other axles.
								if ((axleWheel >= 0 && axleWheel <= 3) || (axleIndex == 0 && (axleWheel >= 8 && axleWheel <=9))) {
									isIdemTpmsFound = true;
									if (axleWheel >= 0 && axleWheel <= 3)
										isIdemTpmsTwinDetected = true;
								} else
									continue;

								if (axleIndex > maxIOemAxleDetected)
									maxIOemAxleDetected = axleIndex;

								// Digits 0 and 3 are outer positions that only the twin layout
								// uses, so finding one forces twin tyres.
								if (axleWheel == 0 || axleWheel == 3) {
									tpmsUseTwinTires = Boolean.TRUE;
								}

							} catch (Exception ex) {
								//Couldn't read Sensor position information
  							}
						}
					}
				}

				OBUParam rawSignalParam = otherNewObuParams.getParam("p_MOMsgAddMod2DIs", otherNewObuParams.getParams()); //TPMS Raw Signal array
				Boolean checkUsesTab = tpmsUseTwinTires;
				if (rawSignalParam != null && rawSignalParam.getValue() != null && rawSignalParam.getOrgType() == OBUParam.fv_type.STRING && rawSignalParam.getValue().length() > 0) {
					if (! isConfigFromPlainFile || retainSensorIDsAndTwinTires)
						signalListParam = rawSignalParam.getValue();

					// These raw signal groups force EBS_PROVIDED, override the twin flag and take
					// the EBS axle count.
					if (rawSignalParam.getValue().contains("grp_TpmsTire12IvtmTwin")) {
						tpmsTypeTarget = TPMSConfig.tpmsType.EBS_PROVIDED;
						checkUsesTab = true;
						tpmsAxleCount = tpmsAxleCount_EBS;
					} else if (rawSignalParam.getValue().contains("grp_TpmsTire11IvtmSingle")) {
						tpmsTypeTarget = TPMSConfig.tpmsType.EBS_PROVIDED;
						checkUsesTab = false;
						tpmsAxleCount = tpmsAxleCount_EBS;
					} else if (tpmsTypeTarget == null && rawSignalParam.getValue().contains("arr_TpmsTireIntern")) {
						tpmsTypeTarget = TPMSConfig.tpmsType.IDEM_TPMS;
					}
				} else {
					signalListParam = null;
				}

				// A count of 0 still builds the steer axle alone in the loop below.
				if (tpmsAxleCount < 0)
					tpmsAxleCount = 0; //Just have Steer axle as default

				//Try to detect TPMS from sensor list provided via p_SensorPositionXY params in case the MOMsgAddMod2DIs parameter is not yet set
				if (tpmsTypeTarget == null && isIdemTpmsFound)
					tpmsTypeTarget = TPMSConfig.tpmsType.IDEM_TPMS;

				//Rectify the received p_TpmsNumAxles if p_SensorPositionXY configured for higher axle than expected
				if (tpmsTypeTarget == TPMSConfig.tpmsType.IDEM_TPMS && maxIOemAxleDetected >= 0) {
					// Parameter axle index k holds axle k + 1, so a non-steer tyre found at index
					// 2 needs 3 axles; when only steer digits 8 or 9 were seen, the highest index
					// itself is used.
					if ((maxIOemAxleDetected + 1) > tpmsAxleCount) {
						if (isIdemTpmsTwinDetected)
							tpmsAxleCount = (maxIOemAxleDetected + 1);
						else
							tpmsAxleCount = maxIOemAxleDetected;
					}
				}

				this.tpms_Type = tpmsTypeTarget;

				// Rebuilds the previous layout against otherConfig first, so sensors on dropped
				// tyres and axles are released before the axle list is rebuilt below.
				if (isConfigFromPlainFile || retainSensorIDsAndTwinTires ) {
					this.changeTwinTiresInternal(checkUsesTab, otherConfig);
					this.changeNumAxlesInternal(tpmsAxleCount, otherConfig, false);
				}

				// Always overrides the flag, so the tyre lists built below use the layout found in
				// the parameters.
				this.twinTiresAvailable = checkUsesTab;

				// Types other than IDEM_TPMS and EBS_PROVIDED, including null and UNKNOWN, end
				// with empty sensor and axle lists.
				if ((this.tpms_Type != TPMSConfig.tpmsType.IDEM_TPMS && this.tpms_Type != TPMSConfig.tpmsType.EBS_PROVIDED)) {
					this.sensorList = new ArrayList<>();
					this.axleList = new ArrayList<>();
				} else {

					//Build sensor list from params
					if (this.sensorList == null)
						this.sensorList = new ArrayList<>();

					//Update axle list based on received number of axles
					ArrayList<ArrayList<TPMSTire>> newAxleList = new ArrayList<>();

					// With no axles and no sensor positions found, the axle list stays empty.
					if (tpmsAxleCount > 0 || isIdemTpmsFound) {
						for (int curAxle = 0; curAxle <= tpmsAxleCount; curAxle++) {
							ArrayList<TPMSTire> cAxle = buildNewTireList(this.twinTiresAvailable, null, (curAxle == 0), null, (this.tpms_Type != TPMSConfig.tpmsType.IDEM_TPMS));

							// Single tyres 0 and 1 read parameter digits 1 and 2, the inner
							// positions of the twin numbering; twin tyres read 0 to 3 directly.
							// retainSensorIDsAndTwinTires is passed as the plain-file flag, so
							// retained sensors become CHANGED_NEW rather than SET.
							if (curAxle > 0) {
								if (this.twinTiresAvailable) {
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 0, 0,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 1, 1,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 2, 2,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 3, 3,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
								} else {
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 0, 1,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 1, 2,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
								}
							} else {
								// Only IDEM_TPMS reads steer-axle sensors, from digits 8 and 9; an
								// EBS_PROVIDED steer axle stays empty.
								if (this.tpms_Type == TPMSConfig.tpmsType.IDEM_TPMS) {
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 0, 8,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
									importConfiguredSensor(cAxle, otherNewObuParams, curAxle, 1, 9,
											this.sensorList, retainSensorIDsAndTwinTires, this.tpms_Type);
								}
							}
							newAxleList.add(cAxle);
						}
					}

					this.axleList = newAxleList;
				}

				OBUParam checkAirSaveFlag = otherNewObuParams.getParam("p_HwDigital_1", otherNewObuParams.getParams());
				boolean isAirSaveInstalled = false;
				if (checkAirSaveFlag != null) {
					isAirSaveInstalled = ("AIRSAVE".equals(checkAirSaveFlag.getValue()));
				}

				// Check if the TPMS has valid configuration and is considered enabled
				if (isTpmsEnabled == true || ((this.tpms_Type != null && this.tpms_Type != TPMSConfig.tpmsType.NONE) || axleList.size() > 0))
					isActivated = true;
				else
					isActivated = false;
			}

			//Try to apply the EBS data transmission set
			if (otherNewObuParams != null && otherNewObuParams.getParams() != null && otherNewObuParams.getParams().size() > 0) {
				OBUParam ebsDataTransCfg = null;
				// The parameter name depends on the OBU type; any other type finds no parameter,
				// which clears the transmission below.
				if (obuType == OBU.OBUType.GW_PRO) {
					ebsDataTransCfg = otherNewObuParams.getParam("p_EbsExtendedFunctionActivation", otherNewObuParams.getParams());
				} else if (obuType == OBU.OBUType.GW_BASIC) {
					ebsDataTransCfg = otherNewObuParams.getParam("p_EbsExtFuncActiv", otherNewObuParams.getParams());
				}

				if (ebsDataTransCfg != null && ebsDataTransCfg.getOrgType() == OBUParam.fv_type.LONG && ebsDataTransCfg.getValue() != null && ebsDataTransCfg.getValue().length() > 0) {
					int bytVal = 0;

					try {
						ebsdt_obuValue = Long.parseLong(ebsDataTransCfg.getValue());
						// Takes the top byte of the 32-bit value, for example 50331648
						// (0x03000000) gives 3, which selects AIRSAVE.
						bytVal = (int)((ebsdt_obuValue & 0xff000000L) >> 24 & 0xff);
					} catch (Exception ex) {
					}

					// An unparsable value leaves bytVal at 0 and so selects NONE.
					switch (bytVal) {
						case 0:
							this.ebs_data_transmission = ebsDataTransType.NONE;
							break;
						case 1:
							this.ebs_data_transmission = ebsDataTransType.UN_ECE_R141;
							break;
						case 2:
							this.ebs_data_transmission = ebsDataTransType.KNORR;
							break;
						case 3:
							this.ebs_data_transmission = ebsDataTransType.AIRSAVE;
							break;
						case 4:
							this.ebs_data_transmission = ebsDataTransType.AIRSAVE_CUSTOM;
							break;
						default:
							this.ebs_data_transmission = ebsDataTransType.UNKOWN;
							break;
					}
				} else {
					// A missing, non-LONG or empty parameter clears the transmission to null.
					ebs_data_transmission = null;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the sensor ID and nominal pressure of one tyre position into
	 * tireRecord2Update.get(wheel2read). The parameter name suffix is the axle index of axle2read
	 * followed by destWheelPos. The ID is read only for IDEM_TPMS; the pressure, and on GW_BASIC
	 * the tyre configuration string, are read for every type. isConfigFromPlainFile decides
	 * between CHANGED_NEW and SET.
	 */
	private void importConfiguredSensor(ArrayList<TPMSTire> tireRecord2Update, GWProParams sourceGwProParams, int axle2read, int wheel2read,
										int destWheelPos, ArrayList<TPMSSensor> sensorList, boolean isConfigFromPlainFile, TPMSConfig.tpmsType tpmsType) {
		// Axle 0 and axle 1 both read parameter index 0; axle k above 0 reads index k - 1, and
		// axles beyond the type's limit are skipped.
		int axleNumber = (axle2read == 0) ? 0 :
				(axle2read > 0 && axle2read <= getMaxNumTpmsAxles(tpmsType)) ? axle2read - 1 : -1;
		if (axleNumber < 0)
			return;

		try {
			// Example: axle2read 2 and destWheelPos 1 give index 1 and the name suffix "11", so
			// p_SensorPosition11 and p_NominalPressure11 are read.
			String positionIndexCompoundString = getAxleIndexStringFromInt(axleNumber, getMaxNumTpmsAxles(tpmsType)) + Integer.toString(destWheelPos);
			TPMSTire sensor2SetTire = tireRecord2Update.get(wheel2read);

			if (tpmsType == TPMSConfig.tpmsType.IDEM_TPMS) {
				//For Idem TPMS the sensor ID is read from the sensor position param
				OBUParam paramSensorPos = sourceGwProParams.getParam("p_" + "SensorPosition" + positionIndexCompoundString, sourceGwProParams.getParams());
				if (paramSensorPos != null && paramSensorPos.getValue() != null) {
					String sensorPos = null;
					if (paramSensorPos.getOrgType() == OBUParam.fv_type.LONG && paramSensorPos.getValue().length() > 0) {
						try {
							//Sensor number read back as a long
							long orgSensorId = Long.parseLong(paramSensorPos.getValue()) & 0xFFFFFFFFL;
							// The value is masked to 32 bits and written as eight upper-case hex
							// digits, for example 305419896 becomes "12345678"; zero means no
							// sensor.
							sensorPos = (orgSensorId != 0) ? String.format("%02X%02X%02X%02X", (orgSensorId >> 24) & 0xff, (orgSensorId >> 16) & 0xff, (orgSensorId >> 8) & 0xff, orgSensorId & 0xff) : null;
						} catch (Exception ex) {
							sensorPos = null;
						}
					} else if (paramSensorPos.getOrgType() == OBUParam.fv_type.STRING && mObu != null && mObu.getType() == OBU.OBUType.GW_PRO) {
						//Sensor number read back as a hex string from GW Pro
						if (paramSensorPos.getValue().length() == 8) {
							// A GW_PRO string value is taken as eight hex digits, or ten with a
							// "0x" prefix that is stripped; any other length becomes empty, which
							// the hex pattern rejects.
							sensorPos = paramSensorPos.getValue();
						} else if (paramSensorPos.getValue().length() == 10 && paramSensorPos.getValue().toLowerCase().startsWith("0x")) {
							sensorPos = paramSensorPos.getValue().substring(2);
						} else {
							sensorPos = "";
						}

						Pattern pattern = Pattern.compile("\\p{XDigit}+");
						Matcher matcher = pattern.matcher(sensorPos.toUpperCase());

						if (! matcher.matches()) {
							sensorPos = null;
						}
					} else {
						//Invalid or unsupported data type
					}

					// Known IDs reuse their pool entry and unknown ones are added, and either way
					// the sensor is marked used.
					if (sensorPos != null && TPMSSensor.isValidSensorId(sensorPos)) {
						TPMSSensor targetSensor = null;
						if (sensorList.size() > 0) {
							for (TPMSSensor sensor: sensorList) {
								if (sensorPos.equals(sensor.getSensorID())) {
									targetSensor = sensor;
									break;
								}
							}
						} if (targetSensor == null) {
							targetSensor = new TPMSSensor();
							targetSensor.setSensorID(sensorPos);
							sensorList.add(targetSensor);
						}

						if (targetSensor != null) targetSensor.setSensorUsed(true);
						if (sensor2SetTire != null) {
							sensor2SetTire.setSensor(targetSensor);
							// Imported as CHANGED_NEW, the tyres count as user edits for
							// isChangeDetectedSubItems; otherwise SET marks them as already stored
							// on the device.
							if (isConfigFromPlainFile) sensor2SetTire.setTireState(TPMSTire.tpmsTireState.CHANGED_NEW);
							else sensor2SetTire.setTireState(TPMSTire.tpmsTireState.SET);
						}
					} else {
						// In retain mode a position without a valid ID is marked as emptied.
						if (sensor2SetTire != null && isConfigFromPlainFile)
							sensor2SetTire.setTireState(TPMSTire.tpmsTireState.CHANGED_EMPTY);
					}
				}
			}
			if (sensor2SetTire != null) {
				Integer newNmlPressure = null;
				String configTyreString = null;

				// GW_PRO supplies the pressure as a LONG parameter; GW_BASIC supplies a tyre
				// configuration string whose text before the first comma is the pressure.
				if (mObu != null) {
					if (mObu.getType() == OBU.OBUType.GW_PRO) {
						//Read nominal pressure for tire pos
						OBUParam paramNmlPressure = sourceGwProParams.getParam("p_" + "NominalPressure" + positionIndexCompoundString, sourceGwProParams.getParams());
						if (paramNmlPressure != null && paramNmlPressure.getOrgType() == OBUParam.fv_type.LONG && paramNmlPressure.getValue().length() > 0) {
							try {
								newNmlPressure = (int) Long.parseLong(paramNmlPressure.getValue());
							} catch (Exception ex) {
								//Couldn't read Nominal pressure
							}
						}
					} else if (mObu.getType() == OBU.OBUType.GW_BASIC) {
						//Read tyre conf for tire pos
						OBUParam paramTyreConf = sourceGwProParams.getParam("p_" + "TyreConf" + positionIndexCompoundString, sourceGwProParams.getParams());
						if (paramTyreConf != null && paramTyreConf.getOrgType() == OBUParam.fv_type.STRING && paramTyreConf.getValue().length() > 0) {
							configTyreString = paramTyreConf.getValue();
							// A string without a comma is parsed whole; a leading comma gives
							// index 0 and also parses the whole string, which fails and leaves the
							// pressure null.
							int commaIndex = configTyreString.indexOf(",");
							try {
								newNmlPressure = (commaIndex > 0) ? Integer.parseInt(configTyreString.substring(0, commaIndex)) :
										Integer.parseInt(configTyreString);
							} catch (Exception ex) {
								//Couldn't read Nominal pressure
							}
						}
					}
				}

				// Both values are always written, so a position without a pressure parameter ends
				// with null pressure and string.
				sensor2SetTire.setNominalPressure(newNmlPressure);
				sensor2SetTire.setTyreConfString(configTyreString);
			}
		} catch (Exception ex) {
			//Just return the initial configuration
		}
	}

	/**
	 * Fills the pool with five unused sensors named "dummy_0" to "dummy_4", replacing its previous
	 * contents.
	 */
	public void createSensorIDList_dummyData() {
		sensorList.clear();
		for(int i = 0; i < 5; i++) {
			TPMSSensor cItem = new TPMSSensor();
			cItem.setSensorID("dummy_"+i);
			cItem.setSensorUsed(false);
			sensorList.add(cItem);
		}
	}

	/**
	 * Replaces the pool with the valid IDs found in a hex-stream value. After the two-character
	 * prefix, each pass reads the next 39-character record while at least 39 characters remain; a
	 * parse error keeps the IDs read so far.
	 */
	public void createSensorIDList(String hexStream) {
		sensorList.clear();
		
		try {
			//skip the leading "0x", each sensor record takes 39 characters
			String workData = hexStream.substring(2);
			
			TPMSSensor tmpSensorItem;
			
			for(int i = 0; i < workData.length(); i++) {
				String sensorID = "";

				if (workData.length() >= 39) {
					// A record's first 11 characters, with spaces removed, form the candidate ID;
					// invalid IDs are skipped but the record is still consumed.
					sensorID = workData.substring(0, 11).replace(" ", "");

					if (TPMSSensor.isValidSensorId(sensorID)) {
						//Import TPMS sensor
						tmpSensorItem = new TPMSSensor();
						tmpSensorItem.setSensorID(sensorID);
						tmpSensorItem.setSensorUsed(false);
						sensorList.add(tmpSensorItem);
					}

					workData = workData.substring(39);
				}
			}
		} catch (Exception ex) {
			
		}
	}

	public Long getEbsDataTransmissionObuValue() { return ebsdt_obuValue; }
	public TPMSConfig.ebsDataTransType getEbsDataTransmissionType() { return this.ebs_data_transmission; }

	/**
	 * Acts only on GW_BASIC with twin tyres and 6 axles: for each of the two steer tyres whose
	 * reference tyre has a sensor ID, that ID is released and the steer tyre here is marked
	 * CHANGED_EMPTY.
	 */
	private void checkAndRemoveSpareTires(TPMSConfig otherConfig) {
		if (! (mObu.getType() == OBU.OBUType.GW_BASIC && Boolean.TRUE.equals(twinTiresAvailable) && getCntAxles() != null && getCntAxles().intValue() == 6))
			return;

		ArrayList<ArrayList<TPMSTire>> configTyreList = (otherConfig != null) ? otherConfig.getAxleList() : null;
		if (configTyreList == null || this.axleList == null || configTyreList.size() <= 0 || configTyreList.get(0) == null
				|| this.axleList.get(0) == null)
			return;

		// An ID not yet in the pool is added by setSensorInternal and stays unused.
		String sensorID = (configTyreList.get(0).get(0) != null) ? configTyreList.get(0).get(0).getSensorID(): null;
		if (sensorID != null && sensorID.length() > 0)
			setSensorInternal(this.axleList.get(0).get(0), sensorID, true, configTyreList);

		sensorID = (configTyreList.get(0).get(1) != null) ? configTyreList.get(0).get(1).getSensorID(): null;
		if (sensorID != null && sensorID.length() > 0)
			setSensorInternal(this.axleList.get(0).get(1), sensorID, true, configTyreList);
	}

	public Long getNumAxlesConfigureEbs() {
		return mNumAxlesConfigureEbs;
	}

	public String getSwVersion() {
		return swVersion;
	}

	/**
	 * The limit comes from the capability table for this object's OBU type, which is null when no
	 * OBU is bound.
	 */
	public int getMaxNumTpmsAxles(TPMSConfig.tpmsType tpmsType) {
		return OBUHelper.getCapabilities((mObu != null ? mObu.getType() : null)).getMaxNumTpmsAxles(tpmsType);
	}

	/**
	 * Returns 0 both for axle index 0 and for any name it cannot read, so callers cannot tell the
	 * two apart.
	 */
	public static int parseAxleIndexFromParam(String paramName, int maxAxles) {
		int axleIndex = 0;
		if (paramName != null && paramName.length() == 18) {
			try {
				// Character 16 is read as one hex digit, so "p_SensorPositionB3" gives 11; indexes
				// at or above maxAxles fall back to 0.
				axleIndex = Integer.parseInt("0" + paramName.substring(16, 17), 16);
				if (axleIndex >= 0 && axleIndex < maxAxles)
					return axleIndex;
			} catch (Exception ex) {
				// No axle index present
			}
		}

		return 0;
	}

	public static String getAxleIndexStringFromInt(int axleIndex, int maxAxles) {

		// Out-of-range indexes map to "0", the same text as index 0.
		if (axleIndex < 0 || axleIndex >= maxAxles)
			return "0";

		//Number defines the tyre position inside the dialog
		String indexHex = String.format("%02X", axleIndex);
		// Formats two hex digits and keeps the second, so 11 becomes "0B" and then "B", the
		// inverse of parseAxleIndexFromParam.
		return indexHex.substring(1, 2);
	}


	/**
	 * Always true; setConfigFromOBU reads the sensor pool and software version from runtime
	 * signals.
	 */
	@Override
	public boolean requiresSignalUpdates() {
		return true;
	}
}
