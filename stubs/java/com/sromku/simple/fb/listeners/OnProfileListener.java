// Stand-in for the Facebook sign-in service's profile callback.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

    public abstract void onComplete(Profile profile);
}
