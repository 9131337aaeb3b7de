/*
 * Holds two flags read by ApmManager.init; the constructor takes startupEnabled first, then
 * lagEnabled.
 */
package com.solvivo.app.apm;

public class ApmConfig {
    public boolean lagEnabled;
    public boolean startupEnabled;

    public ApmConfig(boolean startupEnabled, boolean lagEnabled) {
        this.lagEnabled = lagEnabled;
        this.startupEnabled = startupEnabled;
    }
}
