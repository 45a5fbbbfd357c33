/* Stand-in for the StartApp ad SDK (an ad service, loads no ad): an ad, as handed to AdEventListener. */
package com.startapp.android.publish;

public class Ad {
}
