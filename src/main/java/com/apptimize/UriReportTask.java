/*
 * Builds a JSON message holding one URI as a string and passes it to the reporter's sendReport; a
 * JSONException while building it is logged as an error instead.
 */
package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class UriReportTask extends Task {
        final ViewHierarchyReporter reporter;
        final URI uri;

        UriReportTask(ViewHierarchyReporter reporter, URI uri) {
        	super();
        	this.reporter = reporter;
        	this.uri = uri;
        }

        @Override public void run() {
            try {
                JSONObject message = new JSONObject();
                // Indexes 3 and 1 form the first key and value pair; index 2 keys the URI text.
                message.put(MESSAGES[3], MESSAGES[1]);
                message.put(MESSAGES[2], uri.toString());

                reporter.sendReport(message);
            }
            catch (JSONException e) {
                // Index 0 is the error log text; the exception is attached, and no message is sent
                // in this case.
                SdkLogger.error(ViewHierarchyReporter.TAG, MESSAGES[0], e);
            }
        }

        /**
         * Four interned strings set once by the static initializer below, shared by all instances.
         */
        private static final String[] MESSAGES;

        // Decodes the obfuscated message strings.
        static
        {
            String[] tempName = new String[4];
            String encoded = "";
            int index1 = 0;
         do
            {
                char[] charList = encoded.toCharArray();
                for (int index2=0; index2<charList.length; index2++) {
                    char item = charList[index2];
                    int mod;
                    switch(index2%5) {case 0:mod=109;break;case 1:mod=65;break;case 2:mod=80;break;case 3:mod=77;break;default:mod=49;}
                    charList[index2]= (char)(item ^ mod);
                }
                
                tempName[index1] = new String(charList).intern();
                encoded = "";
                index1 ++;

            } while (index1 < tempName.length);
            MESSAGES = tempName;
        }
    }
