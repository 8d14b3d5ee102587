/*
 * Contract for items that report the name of the section they are grouped under.
 */
package com.galbevio.ykt.entity;

public interface Sectionable {
    String getSectionName();
}
