/*
 * Single mutable int field, starting at zero.
 */
package com.vellario.android.famy.global;

class ValueHolder {

    int value;
}
