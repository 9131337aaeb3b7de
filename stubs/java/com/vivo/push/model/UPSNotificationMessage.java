// Stand-in for vivo push's notification message (com.vivo.push.model, not served).
package com.vivo.push.model;

public class UPSNotificationMessage {
}
