/*
 * Turns the experiments-processed callback into a one-time signal. getAndSet on the shared flag
 * lets only the first call, on any thread, trigger signalExperimentsProcessed; later calls do
 * nothing.
 */
package com.apptimize;

class ExperimentsReadyListener implements Apptimize.OnExperimentsProcessedListener {
    final InitializationCallback outer;

    ExperimentsReadyListener(InitializationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onExperimentsProcessed() {
        boolean first = !Apptimize.experimentsProcessed.getAndSet(true);
        if (first) {
            Apptimize.signalExperimentsProcessed();
        }
    }
}
