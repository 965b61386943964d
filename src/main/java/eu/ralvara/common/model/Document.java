/*
 * Mutable holder of a title, set by the constructor and public afterwards.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A document of the documents list; mTitle is the file name of its PDF.
 */
public class Document implements Serializable {

    public String mTitle;

    public Document(String title) {
        mTitle = title;
    }
}
