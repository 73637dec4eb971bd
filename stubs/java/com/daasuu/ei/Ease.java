// Stand-in for the EasingInterpolator library's Ease enum, written for this project,
// with only the curves the app uses.
package com.daasuu.ei;

public enum Ease {
    LINEAR,
    QUART_OUT,
    BOUNCE_OUT
}
