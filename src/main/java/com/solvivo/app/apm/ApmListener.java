/*
 * One callback type for the background, lag, ANR and startup events ApmManager relays.
 */
package com.solvivo.app.apm;

import com.solvivo.app.apm.c.LagListener;
import com.solvivo.app.apm.startup.StartupMonitor;

public interface ApmListener extends ApmManager.BackgroundListener, LagListener, StartupMonitor.StartupListener {

}
