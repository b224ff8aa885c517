// Stand-in for AutoSize (me.jessyan.autosize): the secondary layout unit.
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE, PT, IN, MM
}
