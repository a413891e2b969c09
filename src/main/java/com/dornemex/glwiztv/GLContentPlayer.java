/*
 * Declares an empty public class with no fields or methods.
 */
package com.dornemex.glwiztv;

public class GLContentPlayer  {
}
