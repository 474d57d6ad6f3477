/*
 * Declares an empty final class with no fields or methods.
 */
package com.tordevik.smokearteffect;

public final class EmptyMarkerB {
}
