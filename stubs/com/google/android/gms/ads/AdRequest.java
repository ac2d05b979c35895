// Stand-in for the ads SDK (com.google.android.gms.ads), which no registry serves: a request that
// carries nothing, made only so that BTCamera's calls compile and run.
package com.google.android.gms.ads;

public final class AdRequest
{
    private AdRequest()
    {
    }

    public static final class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
