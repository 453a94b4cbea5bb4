/*
 * Declares an empty class with no members or behaviour.
 */
package com.dalnoro.android.util.visual;

public class PromptViewGenerator {

}
