package eu.ralvara.app.helper;

import eu.ralvara.common.model.connect.TempLogBLE;
import eu.ralvara.common.model.connect.TempLogEntry;

import java.util.ArrayList;

/**
 * Reduces a BLE temperature log to rows spaced by the update interval on the selected channels,
 * and fills gaps with empty rows. Every output row is a new TempLogEntry built from the input
 * values.
 */
public class BleTempLogUiHelper {



  /*
  -------------------------------------------------------------------------------------
  filtering, based on ble data and filter info
  -------------------------------------------------------------------------------------
   */
  public static ArrayList<TempLogEntry> applyFilter(TempLogBLE bleLog, long updateInterval, boolean[] channels) {
    // Stays null, and is returned as null, unless the log is in DATA_RECEIVED state with data,
    // channels has exactly 8 flags and there is at least one entry. A non-empty input always gives
    // a non-null list.
    ArrayList<TempLogEntry> filteredList = null;
    // Slack added to the interval before a gap counts as missing data. With an interval of 60,
    // bigTime is 70, so rows up to 70 apart are not padded.
    int TEMPLOG_INTERVAL_TOLERANCE = 10;


    if (bleLog != null && bleLog.getData() != null && bleLog.getState() == TempLogBLE.TempLogState.DATA_RECEIVED){
      if (channels!=null && channels.length==8){

        // protection against wrong interval...
        if (updateInterval<0){updateInterval=0;}


        // ----------------------------------------------------------------------
        //  filtering using reference time data
        // ----------------------------------------------------------------------
        long bigTime = updateInterval + TEMPLOG_INTERVAL_TOLERANCE;
        ArrayList<TempLogEntry> logList = bleLog.getData().getEntries();

        if (logList != null && logList.size()>0) {


          filteredList = new ArrayList<TempLogEntry>();


          // based on update interval filtering, using all parameters
          if (updateInterval > 0) {


            // Per channel, the timestamp of the last row written that covers it, or of the padding
            // row that closed its gap.
            long[] lastLogTime = new long[] {0,0,0,0,0,0,0,0};
            // Per channel, the list index of the newest row held back inside the current window
            // and still waiting to be written. 0 means none. Index 0 is never held back because
            // advanceForward starts true, so the first row with a selected state is written
            // directly.
            int[] lastProcessed = new int[] {0,0,0,0,0,0,0,0};


            //---------------------------------------------------------------------------------------------------------
            // go through all logs received
            //---------------------------------------------------------------------------------------------------------
            int logIndex = 0;
            TempLogEntry logLine = null;
            TempLogEntry logLineForward = null;
            TempLogEntry lastLogLine = null;
            // true: the next log line with a state on a selected channel is added directly
            boolean advanceForward = true;
            // true: the current log line has to be processed again
            boolean repeatEntry = false;
            int channelIndex = 0;

            // Rows are expected in ascending time order, since padding compares each row with the
            // last written one. When repeatEntry is set, logIndex stays the same, so the row is
            // handled again after a held-back row has been written before it.
            while (logIndex<logList.size()) {
              repeatEntry = false;
              logLine = logList.get(logIndex);


              //---------------------------------------------------------------------------------------------------------
              // handle Event log entry
              //---------------------------------------------------------------------------------------------------------
              if (logLine != null) {
                // An event closes the current window. Held-back rows are flushed, the gap up to
                // the event is padded and the event is copied. The next state row is then written
                // directly again.
                if (logLine.getEntryType() == TempLogEntry.TempLogEntryType.EVENT) {

                  // fill in events as we must...

                  for (channelIndex=0; channelIndex<8; channelIndex++) {

                    // check if channel set to log
                    if (channels[channelIndex]) {

                      // check if there's anything to log +.+
                      logLineForward = null;
                      // A row held back by several channels is written only once, because writing
                      // it clears every selected channel whose state is 1 in that row.
                      if (lastProcessed[channelIndex]>0) {
                        logLineForward = logList.get(lastProcessed[channelIndex]);
                        filteredList.add(new TempLogEntry(logLineForward.getTimestamp(),
                          logLineForward.getType(),
                          logLineForward.getConfigId(),
                          logLineForward.getStates(),
                          logLineForward.getValues(),
                          logLineForward.getEventCode(),
                          logLineForward.getEventState(),
                          logLineForward.getEventData()));


                        for (int xi=0; xi<logLineForward.getStates().length; xi++) {
                          if (channels[xi] && logLineForward.getStates()[xi]==1) {
                            lastLogTime[xi] = logLineForward.getTimestamp();
                            lastProcessed[xi] = 0;
                          }
                        }

                      }
                    }


                  }

                  // get last log
                  lastLogLine = null;
                  if (filteredList.size()>0) {
                    lastLogLine = filteredList.get( filteredList.size()-1 );
                  }


                  // fill in blanks
                  if (lastLogLine!=null) {
                    // This ends because updateInterval is positive here, so each padding row moves
                    // forward. For example, with interval 60, last row at 0 and event at 200,
                    // padding goes in at 60, 120 and 180. 200 minus 180 is 20, which is within
                    // bigTime.
                    while (logLine.getTimestamp() - lastLogLine.getTimestamp() > bigTime) {
                      // Padding row: type 1, config 0, and no states, values or event data.
                      logLineForward = new TempLogEntry(lastLogLine.getTimestamp() + updateInterval, (byte) 1, 0, null, null, (byte) 0, (byte) 0, null);
                      filteredList.add(logLineForward);
                      lastLogLine = logLineForward;
                    }

                    // After padding, all selected channels count from the last written row, so the
                    // next window starts there.
                    for(channelIndex=0; channelIndex<8; channelIndex++){
                      if (channels[channelIndex]) {
                        lastLogTime[channelIndex] = lastLogLine.getTimestamp();
                      }
                    }

                  }

                  // let's add event
                  TempLogEntry log = new TempLogEntry(logLine.getTimestamp(),
                    logLine.getType(),
                    logLine.getConfigId(),
                    logLine.getStates(),
                    logLine.getValues(),
                    logLine.getEventCode(),
                    logLine.getEventState(),
                    logLine.getEventData());
                  filteredList.add(log);
                  advanceForward = true;
                }


                //---------------------------------------------------------------------------------------------------------
                // handle NORMAL log entry
                //---------------------------------------------------------------------------------------------------------
                else if (logLine.getEntryType() == TempLogEntry.TempLogEntryType.TEMPREC) {
                  // Rows without states or values, or whose two arrays differ in length, are
                  // skipped. So are null rows and entry types other than EVENT and TEMPREC.
                  if (logLine.getStates() != null && logLine.getValues() != null && logLine.getStates().length > 0 && logLine.getValues().length == logLine.getStates().length) {
                    // check from channel 0 to 7
                    for (channelIndex = 0; channelIndex < 8; channelIndex++) {
                      if (channels[channelIndex]) {
                        //---------------------------------------------------------------------------------------------------------
                        // check if has state
                        //---------------------------------------------------------------------------------------------------------
                        if (logLine.getStates().length > channelIndex && logLine.getStates()[channelIndex] == 1) {

                          //---------------------------------------------------------------------------------------------------------
                          // first channel we found with state + value
                          //---------------------------------------------------------------------------------------------------------
                          if (advanceForward) {

                            // fill in blanks if we have blanks
                            lastLogLine = null;
                            // This is the first row with a selected state after the start or after
                            // an event. It is padded up to and written without waiting.
                            if (filteredList.size() > 0) {
                              lastLogLine = filteredList.get(filteredList.size() - 1);
                            }
                            // fill in blanks
                            if (lastLogLine != null) {

                              // lets close the gap so we don't get gaps
                              while (logLine.getTimestamp() - lastLogLine.getTimestamp() > bigTime) {
                                logLineForward = new TempLogEntry(lastLogLine.getTimestamp() + updateInterval, (byte) 1, 0, null, null, (byte) 0, (byte) 0, null);
                                filteredList.add(logLineForward);
                                lastLogLine = logLineForward;
                              } // END while (logLine.getTimestamp() - lastLogLine.getTimestamp() > bigTime)


                              // update last timestamp!
                              for (int xi = 0; xi < 8; xi++) {
                                if (channels[xi]) {
                                  lastLogTime[xi] = lastLogLine.getTimestamp();
                                }
                              }

                            } // END if (lastLogLine!=null)


                            // lets add main entry
                            TempLogEntry log = new TempLogEntry(logLine.getTimestamp(),
                              logLine.getType(),
                              logLine.getConfigId(),
                              logLine.getStates(),
                              logLine.getValues(),
                              logLine.getEventCode(),
                              logLine.getEventState(),
                              logLine.getEventData());
                            filteredList.add(log);

                            // -- update lastLogTime for ALL channels with correct state ---------------------
                            for (int xi = 0; xi < 8; xi++) {
                              if (channels[xi] && logLine.getStates().length > xi && logLine.getStates()[xi] == 1) {
                                lastLogTime[xi] = logLine.getTimestamp();
                                lastProcessed[xi] = 0;
                              }
                            }

                            // advance
                            advanceForward = false;
                            // Only one channel may trigger the write, and the loop above has
                            // already updated every channel of this row. Scanning on would find
                            // this row within the window and hold it back again.
                            break; // we have advanced so we need to break out...
                          } // END if (advanceForward)



                          //---------------------------------------------------------------------------------------------------------
                          // got new log line with valid state for important channel, BUT not first... forwarding needed
                          //---------------------------------------------------------------------------------------------------------
                          else {

                            //---------------------------------------------------------------------------------------------------------
                            // still within the interval, remember this log line for later
                            //---------------------------------------------------------------------------------------------------------
                            if (logLine.getTimestamp() - lastLogTime[channelIndex] <= bigTime ) {
                              // This row is still within bigTime of the channel's last write. Its
                              // index is held back and replaces any earlier one, so only the
                              // newest row of a window gets written.
                              lastProcessed[channelIndex] = logIndex;

                            } // END if (logLine.getTimestamp() - lastLogTime[channelIndex] <= bigTime)

                            //---------------------------------------------------------------------------------------------------------
                            // we have got big delta for time, fill in later!
                            //---------------------------------------------------------------------------------------------------------
                            else if (logLine.getTimestamp() - lastLogTime[channelIndex] > bigTime) {

                              //---------------------------------------------------------------------------------------------------------
                              // nothing to forward, simply check if we can fill in NULLs
                              //---------------------------------------------------------------------------------------------------------
                              if (lastProcessed[channelIndex] <= 0) {

                                // lets close the gap so we don't get gaps
                                while (logLine.getTimestamp() - lastLogTime[channelIndex] > bigTime) {

                                  // calculate and search for new last time!
                                  logLineForward = null;
                                  // Nothing is held back for this channel, so the gap from its
                                  // last write up to this row is padded. A row held back by
                                  // another selected channel is written in place of the first
                                  // padding step.
                                  long nextTimeToRecord = lastLogTime[channelIndex] + updateInterval;

                                  // search for time to fill in null's
                                  for (int xi = 0; xi < 8; xi++) {
                                    if (channels[xi]) {
                                      if (lastProcessed[xi] > 0) {
                                        logLineForward = logList.get(lastProcessed[xi]);
                                        break;
                                      } // END if (lastProcessed[xi]>0)
                                    } // END if (channels[xi])
                                  } // END  for (int xi=0; xi<8; xi++) {

                                  // When a held-back row is used, every selected channel is reset
                                  // to its time and all holds are cleared, so the next pass makes
                                  // a plain padding row.
                                  boolean forwarded = logLineForward != null;
                                  if (!forwarded) {
                                    logLineForward = new TempLogEntry(nextTimeToRecord, (byte) 1, 0, null, null, (byte) 0, (byte) 0, null);
                                  }

                                  filteredList.add(logLineForward);

                                  // update last timestamp for ALL
                                  for (int xi = 0; xi < 8; xi++) {
                                    if (channels[xi]) {
                                      lastLogTime[xi] = logLineForward.getTimestamp();
                                      // reset if it was added
                                      if (forwarded) {
                                        lastProcessed[xi] = 0;
                                      }
                                    } // END if (channels[xi])
                                  } // END  for (int xi=0; xi<8; xi++) {
                                }


                                //----------------------------------------------------------------------
                                // add CURRENT log with state and value
                                //----------------------------------------------------------------------
                                TempLogEntry logLineNormal = new TempLogEntry(logLine.getTimestamp(), logLine.getType(), logLine.getConfigId(), logLine.getStates(), logLine.getValues(), logLine.getEventCode(), logLine.getEventState(), logLine.getEventData());
                                // After the gap is closed, the current row itself is written at
                                // once instead of being held.
                                filteredList.add(logLineNormal);

                                // update last timestamp + remove processed for all with state
                                for (int xi = 0; xi < 8; xi++) {
                                  if (channels[xi] && logLine.getStates().length > xi && logLine.getStates()[xi] == 1) {
                                    lastLogTime[xi] = logLine.getTimestamp();
                                    lastProcessed[xi] = 0;
                                  }
                                }
                                break;

                              } // END if (lastProcessed[channelIndex]<=0)


                              //---------------------------------------------------------------------------------------------------------
                              // JOIN: add the remembered log line, then handle the current log line again
                              //---------------------------------------------------------------------------------------------------------
                              else {

                                // This channel has a held-back row and the current row is past the
                                // window. The held row is written first, then the current row is
                                // repeated. The repeat ends because writing the held row clears
                                // this channel's hold (its state 1 caused the hold), so the next
                                // pass takes the padding branch.
                                logLineForward = logList.get(lastProcessed[channelIndex]);
                                filteredList.add(new TempLogEntry(logLineForward.getTimestamp(),
                                  logLineForward.getType(),
                                  logLineForward.getConfigId(),
                                  logLineForward.getStates(),
                                  logLineForward.getValues(),
                                  logLineForward.getEventCode(),
                                  logLineForward.getEventState(),
                                  logLineForward.getEventData()));

                                // update last timestamp + remove processed for all with state
                                for (int xi = 0; xi < 8; xi++) {
                                  if (channels[xi] && logLineForward.getStates().length > xi && logLineForward.getStates()[xi] == 1) {
                                    lastLogTime[xi] = logLineForward.getTimestamp();
                                    lastProcessed[xi] = 0;
                                  }
                                }

                                repeatEntry = true;

                              } // END else JOIN

                            } // END else if (logLine.getTimestamp() - lastLogTime[channelIndex] > bigTime)

                          } // END else (advanceForward)

                        } // END if (logLine.getStates().length>channelIndex && logLine.getStates()[channelIndex] == 1)

                      } // END if (channels[channelIndex])
                    } // END FOR EACH CHANNEL
                  } // END checking states and values
                }
              } // END if (logLine != null)

              logIndex =  (repeatEntry ?  logIndex : logIndex+1 ) ;
            } // END while (logIndex<logList.size()) ---------------------------------------------------------------------------------------------------------

            // --------------------------------------------------------------------------------------------------
            // last one, if we got all same-time values saved.....
            for (channelIndex = 0; channelIndex < 8; channelIndex++) {
              // After the last row, anything still held back is flushed so the tail of each window
              // is not lost.
              if (channels[channelIndex]) {
                if (lastProcessed[channelIndex]>0) {
                  logLineForward = logList.get(lastProcessed[channelIndex]);
                  filteredList.add(new TempLogEntry(logLineForward.getTimestamp(),
                    logLineForward.getType(),
                    logLineForward.getConfigId(),
                    logLineForward.getStates(),
                    logLineForward.getValues(),
                    logLineForward.getEventCode(),
                    logLineForward.getEventState(),
                    logLineForward.getEventData()));

                  for (int xi = 0; xi < logLineForward.getStates().length; xi++) {
                    if (channels[xi] && logLineForward.getStates()[xi] == 1) {
                      lastLogTime[xi] = logLineForward.getTimestamp();
                      lastProcessed[xi] = 0;
                    }
                  }
                }
              }
            }

          } // END if (updateInterval>0)

          // --------------------------------------------------------------------------------------------------
          else {
            // With interval 0, or a negative one clamped to 0, every entry is copied unchanged.
            // The padding loops above need a positive interval to advance, since with 0 each
            // padding row would repeat the same timestamp.
            for (int xi=0; xi<logList.size(); xi++) {
              TempLogEntry futureLogLine = logList.get(xi);
              if (futureLogLine == null) continue;
              TempLogEntry futureLogLineCopy = new TempLogEntry(futureLogLine.getTimestamp(),
                futureLogLine.getType(),
                futureLogLine.getConfigId(),
                futureLogLine.getStates(),
                futureLogLine.getValues(),
                futureLogLine.getEventCode(),
                futureLogLine.getEventState(),
                futureLogLine.getEventData() );
              filteredList.add(futureLogLineCopy);
            }
          }


        }
      } // if (channels!=null && channels.length==8){
    } // if (bleLog != null && bleLog.getData() != null && bleLog.getState() == TempLogBLE.TempLogState.DATA_RECEIVED){


    return filteredList;
  }






}
