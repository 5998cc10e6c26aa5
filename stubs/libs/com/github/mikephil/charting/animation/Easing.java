// Stand-in for MPAndroidChart 3.0.x (Easing): the easing names only; the stand-in chart does not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear
    }
}
