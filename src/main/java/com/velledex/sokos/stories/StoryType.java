/*
 * Distinguishes the two kinds of story: intro and ending.
 */
package com.velledex.sokos.stories;

public enum StoryType {
    INTRO,
    ENDING
}
