package com.selnenia.magnifier.bean

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BeanTest {
    @Test
    fun addRubbishInfoTakesOnlyPositiveSizesOfItsOwnPackage() {
        val bean = AppRubbishInfoBean(null, "A", packagename = "com.a")
        assertTrue(bean.addRubbishInfo(RubbishInfoBean("com.a"), 100))
        assertTrue(bean.addRubbishInfo(RubbishInfoBean("com.a"), 50))
        assertFalse(bean.addRubbishInfo(RubbishInfoBean("com.b"), 10))
        assertFalse(bean.addRubbishInfo(RubbishInfoBean("com.a"), 0))
        assertFalse(bean.addRubbishInfo(RubbishInfoBean("com.a"), -1))
        // 150 = 100 + 50; the other package and the sizes 0 and -1 are rejected and add nothing.
        assertEquals(150L, bean.packagesize)
        assertEquals(2, bean.rubbishInfos.size)
    }

    @Test
    fun buildSelectsTheFileAndBuildChatWxDoesNot() {
        // Five bytes, so length must read 5.
        val file = File.createTempFile("clean", ".log").apply { writeText("12345"); deleteOnExit() }
        val built = CleanFileInfoBean.build(3, file)
        // buildChatWx leaves index 0 and unselected, yet still marks the file for deletion.
        val chat = CleanFileInfoBean.buildChatWx(file = file)
        assertTrue(built.isselected)
        assertFalse(chat.isselected)
        assertEquals(3, built.index)
        assertEquals(0, chat.index)
        for (b in listOf(built, chat)) {
            assertEquals(file.name, b.filename)
            assertEquals(file.absolutePath, b.filepath)
            assertEquals(5L, b.length)
            assertEquals(file.lastModified(), b.lastmodify)
            assertTrue(b.needdelete)
        }
    }
}
