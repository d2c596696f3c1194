/*
 * Sends a JSON message carrying a captured view hierarchy and the reporter's context, then reports
 * the activity and screenshot together with that hierarchy. The message keys and values come from
 * the static MESSAGES table, indexed 0 to 4. A failure while building the message is logged as a
 * warning and does not stop the report call.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScreenshotReportTask extends Task {
        final ViewHierarchyReporter reporter;
        final JSONArray viewHierarchy;
        final Activity activity;
        final Bitmap shotBitmap;

        ScreenshotReportTask(ViewHierarchyReporter reporter, JSONArray viewHierarchy, Activity activity, Bitmap shotBitmap) {
        	super();
        	this.reporter = reporter;
        	this.viewHierarchy = viewHierarchy;
        	this.activity = activity;
        	this.shotBitmap = shotBitmap;
        }

        @Override public void run() {
        	
            try {
                JSONObject message = new JSONObject();
                // Indexes 4 and 1 form the first key and value pair; index 0 keys the hierarchy
                // array and index 2 keys the reporter context.
                message.put(MESSAGES[4], MESSAGES[1]);
                message.put(MESSAGES[0], viewHierarchy);
                message.put(MESSAGES[2], reporter.reportContext);

                reporter.sendReport(message);
            }
            catch(JSONException e) {
                // Index 3 is the warning text; sendReport is skipped when building the message
                // fails.
                SdkLogger.warning(ViewHierarchyReporter.TAG, MESSAGES[3]);
            }

            // Runs after the try block whichever branch was taken, with false as the last argument
            // where ScreenshotCaptureTask passes true.
            reporter.report(activity, shotBitmap, viewHierarchy, false);

        } 
        
        
        /**
         * Filled with five interned strings by the static initializer below, which the language
         * runs before any instance is created.
         */
        private static final String[] MESSAGES; 

        // Decodes the obfuscated message strings.
        static
        {
            String[] tempName = new String[5];
            String encoded = "";
            int counter = 0;
         do
            {
                char[] charList = encoded.toCharArray();
                for (int index=0; index<charList.length; index++) {
                    char item = charList[index];
                    int mod;
                    switch(index%5) {case 0:mod=0x74;break;case 1:mod=0xb;break;case 2:mod=0x1a;break;case 3:mod=0x37;break;default:mod=0x2f;}
                    charList[index]= (char)(item ^ mod);
                }
                
                tempName[counter] = new String(charList).intern();
                encoded = "";
                counter ++;

            } while (counter < tempName.length);
            MESSAGES = tempName;
        }
	}
