// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a request that keeps the
// extras it was built with, so that what was asked can be read back.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest
{
    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras)
    {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter)
    {
        return extras.get(adapter);
    }

    public static class Builder
    {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras)
        {
            extras.put(adapter, networkExtras);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(new HashMap<>(extras));
        }
    }
}
