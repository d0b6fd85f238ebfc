package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial ad: it requests and loads no ad, so a() answers null
 * and b() shows nothing.
 */
public class InterstitialAd
        {
        public InterstitialAd(Context context)
            {
            }

        public void setAdUnitId(String adUnitId)
            {
            }

        public void setAdListener(AdListener listener)
            {
            }

        /**
         * Loads nothing and needs no ad unit id first, unlike the library, which throws without
         * one.
         */
        public void loadAd(AdRequest request)
            {
            }

        public Object a()
            {
            return null;
            }

        public void b()
            {
            }
        }
