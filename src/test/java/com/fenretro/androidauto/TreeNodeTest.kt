/*
 * Checks the age filter of TreeNode.fromContent: a content is kept (a non-null node) when its age
 * range overlaps the screen's range, and a missing bound is taken from the screen. kept() builds
 * one content with a single playable media and varies only the ages.
 */
package com.fenretro.androidauto

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TreeNodeTest {
    private fun kept(ageMin: Int?, ageMax: Int?, screen: IntRange) = TreeNode.fromContent(
        GQLContent("contents", "c", "C", GQLFile("c.png"), ageMin, ageMax, listOf(GQLMedia("m", null, "https://a/m.mp3")), null, GQLTrackingMode.PLAYED),
        screen,
    ) != null

    @Test
    fun theAgeCheckKeepsContentWhoseAgesMeetTheScreens() {
        // Bounds are inclusive: ages 6..9 share only 6 with the screen's 3..6, and that is enough.
        assertEquals(true, kept(6, 9, 3..6))
        assertEquals(false, kept(7, 9, 3..6))
        assertEquals(false, kept(1, 2, 3..6))
        // A missing bound is the screen's own.
        assertEquals(true, kept(null, 4, 3..6))
        assertEquals(true, kept(null, null, 3..6))
        assertEquals(false, kept(9, null, 3..6))
        // An empty range meets nothing.
        assertEquals(false, kept(null, null, 9..3))
        assertEquals(false, kept(9, 3, 0..12))
    }
}
