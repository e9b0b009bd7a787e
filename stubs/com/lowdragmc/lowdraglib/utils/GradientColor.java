// Stand-in for LDLib's GradientColor.
package com.lowdragmc.lowdraglib.utils;

public class GradientColor {
}
