// Stand-in for the ads SDK (com.google.android.gms.ads): the listener that an ad tells of its
// events. The stand-in loads no ad, so no event is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }
}
