/*
 * Plain serializable record of one consignment's customer: consignment identifiers, two customer
 * references, a note and a postal address, plus optional links to a connected customer, stop
 * identifiers and two position counters. The constructor fills only the first group, and the
 * remaining fields start as null or 0 until their setters are called. No method checks or
 * transforms a value, and every getter returns the stored field unchanged.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class Customer implements Serializable {
	
	/**
	 * Consignment identity fields are held as plain strings, with no format checks.
	 */
	private String consignmentName;
	private String consignmentUniqueId;
	private String consignmentItemNo;
	private String consignmentOrderId;
	
	private String customerRef01;
	private String customerRef02;
	private String note;

	/**
	 * Any address field may be null, since the constructor passes each argument through as given.
	 */
	private String name1;
	private String name2;
	private String country;
	private String zip;
	private String town;
	private String streetAndNumber;

	/**
	 * The connected-customer fields are not constructor arguments, so they stay null until their
	 * setters are called.
	 */
	private String connectedCustomerId = null;
	private String connectedCustomerConsOrderId = null;
	private String connectedCustomerConsItemNo = null;

	/**
	 * Stop identifiers for this customer and for the connected one are both null until set.
	 */
	private String stopUniqueId = null;
	private String connStopUniqueId = null;

	/**
	 * Both counters start at 0 and take any int their setters receive, negative values included.
	 */
	private int maxAufPosNr = 0;
	private int connectedMaxAufPosNr = 0;
	
	/**
	 * Arguments are stored in the order given, and all thirteen are Strings, so a swapped pair
	 * compiles and goes unnoticed.
	 */
	public Customer(String consignmentName,
					String consignmentUniqueId,
					String consignmentItemNo,
					String consignmentOrderId,
					String customerRef01,
					String customerRef02,
					String note,
					String name1,
					String name2,
					String country,
					String zip,
					String town,
					String streetAndNumber) {
		super();
		
		this.consignmentName = consignmentName;
		this.consignmentUniqueId = consignmentUniqueId;
		this.consignmentItemNo = consignmentItemNo;
		this.consignmentOrderId = consignmentOrderId;
		this.customerRef01 = customerRef01;
		this.customerRef02 = customerRef02;
		this.note = note;
		this.name1 = name1;
		this.name2 = name2;
		this.country = country;
		this.zip = zip;
		this.town = town;
		this.streetAndNumber = streetAndNumber;
	}
	
	public String getConsignmentName() {
		return consignmentName;
	}
	
	public void setConsignmentName(String consignmentName) {
		this.consignmentName = consignmentName;
	}
	
	public String getConsignmentUniqueId() {
		return consignmentUniqueId;
	}
	
	public void setConsignmentUniqueId(String consignmentUniqueId) {
		this.consignmentUniqueId = consignmentUniqueId;
	}
	
	public String getConsignmentItemNo() {
		return consignmentItemNo;
	}
	
	public void setConsignmentItemNo(String consignmentItemNo) {
		this.consignmentItemNo = consignmentItemNo;
	}
	
	public String getConsignmentOrderId() {
		return consignmentOrderId;
	}
	
	public void setConsignmentOrderId(String consignmentOrderId) {
		this.consignmentOrderId = consignmentOrderId;
	}

	public String getCustomerRef01() {
		return customerRef01;
	}

	public void setCustomerRef01(String CustomerRef01) {
		this.customerRef01 = CustomerRef01;
	}

	public String getCustomerRef02() {
		return customerRef02;
	}

	public void setCustomerRef02(String CustomerRef02) {
		this.customerRef02 = CustomerRef02;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getStreetAndNumber() {
		return streetAndNumber;
	}

	public void setStreetAndNumber(String streetAndNumber) {
		this.streetAndNumber = streetAndNumber;
	}

	/**
	 * Read together with getConnectedCustomerConsOrderId and getConnectedCustomerConsItemNo. Each
	 * of the three may be null on its own, because nothing sets them as a group.
	 */
	public String getConnectedCustomerId() {
		return connectedCustomerId;
	}

	public void setConnectedCustomerId(String connectedCustomerId) {
		this.connectedCustomerId = connectedCustomerId;
	}

	public String getConnectedCustomerConsOrderId() {
		return connectedCustomerConsOrderId;
	}

	public void setConnectedCustomerConsOrderId(String connectedCustomerConsOrderId) {
		this.connectedCustomerConsOrderId = connectedCustomerConsOrderId;
	}

	public String getConnectedCustomerConsItemNo() {
		return connectedCustomerConsItemNo;
	}

	public void setConnectedCustomerConsItemNo(String connectedCustomerConsItemNo) {
		this.connectedCustomerConsItemNo = connectedCustomerConsItemNo;
	}

	public String getStopUniqueId() { return this.stopUniqueId; }

	public void setStopUniqueId(String id) { this.stopUniqueId = id; }

	public String getConnStopUniqueId() { return this.connStopUniqueId; }

	public void setConnStopUniqueId(String id) { this.connStopUniqueId = id; }

	/**
	 * Returns 0 when setMaxAufPosNr was never called.
	 */
	public int getMaxAufPosNr() { return this.maxAufPosNr; }

	public void setMaxAufPosNr(int lastPos) { this.maxAufPosNr = lastPos; }

	public int getConnectedMaxAufPosNr() { return this.connectedMaxAufPosNr; }

	/**
	 * Independent of maxAufPosNr: setting one never changes the other.
	 */
	public void setConnectedMaxAufPosNr(int lastPos) { this.connectedMaxAufPosNr = lastPos; }
}
