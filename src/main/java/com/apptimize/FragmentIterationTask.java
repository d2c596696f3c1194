/*
 * Binds the pages returned by the client's getPages to the client's root, one by one in iteration
 * order, when the task runs.
 */
package com.apptimize;

import java.util.Iterator;

class FragmentIterationTask extends Task {
        final ClientHelper outer;
        FragmentIterationTask(ClientHelper outer) {
        	super();
        	this.outer = outer;
        }
        @Override public void run() {
            int prohibit = Client.prohibitFragments;
        	for (Iterator iterator = outer.client.getPages().iterator(); iterator.hasNext();) {
                CachedValue page = (CachedValue) iterator.next();
                page.bind(outer.client.root);
                if (prohibit != 0) break;
            }
        }
    }
