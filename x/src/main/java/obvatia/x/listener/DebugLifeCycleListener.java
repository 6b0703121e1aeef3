/*
 * Phase listener subscribed to every JSF lifecycle phase; both callbacks are empty, so registering
 * it leaves request handling unchanged.
 */
package obvatia.x.listener;

import obvatia.x.util.WebClientLogger;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Used only in a fault or lifecycle phase diagnostics.
 *
 */
public class DebugLifeCycleListener implements PhaseListener {

    private static final WebClientLogger logger = new WebClientLogger();

    private static final boolean DEBUG = false;

    @Override
    public PhaseId getPhaseId() {
        // ANY_PHASE makes JSF call beforePhase and afterPhase around each lifecycle phase instead
        // of a single one.
        return PhaseId.ANY_PHASE;
    }

    @Override
    public void beforePhase(PhaseEvent ev) {
    }

    @Override
    public void afterPhase(PhaseEvent ev) {
    }
}
