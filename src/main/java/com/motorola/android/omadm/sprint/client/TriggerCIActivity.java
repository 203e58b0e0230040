/*
 * Relays a CIDC or CIPRL launch intent to a service started with the same action string, then
 * closes without showing anything; any other or missing action only closes the activity.
 */
package com.motorola.android.omadm.sprint.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TriggerCIActivity extends Activity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        Intent request = getIntent();
        if (request != null && request.getAction() != null) {
        	if ("com.motorola.android.intent.action.omadm.sprint.cidc"
                    .equals(request.getAction())) {
        		startService(new Intent("com.motorola.android.intent.action.omadm.sprint.cidc"));
        	} else if ("com.motorola.android.intent.action.omadm.sprint.ciprl"
                           .equals(request.getAction())) {
                startService(new Intent("com.motorola.android.intent.action.omadm.sprint.ciprl"));
        	}
        }
        
        // Reached on every path, so the activity never stays open, even when no service was
        // started.
        finish();

    }
}
