package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: the stand-in InterstitialAd never loads an ad, so a() is
 * never called.
 */
public abstract class AdListener
        {
        public void a()
            {
            }
        }
