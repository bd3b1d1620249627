package com.fenbevel.tagview;

/**
 * 标签。Channel 只声明了 List<Tag> 字段，没有用到任何成员。
 */
public class Tag {
}
