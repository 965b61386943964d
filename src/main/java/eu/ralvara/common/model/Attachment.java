/*
 * Serializable description of a file attached elsewhere: a reference id, a display name, a URL and
 * an optional kind and file format. Only the name can change after construction, and every path
 * that sets it goes through setName's length cap.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class Attachment implements Serializable {

    public enum attachmentType {
        photo,
        signature,
        document
    }

    public enum attachmentFileType {
        jpg,
        png,
        pdf
    }

    private final String refid;

    private String name;
    private final String url;
    private final attachmentType type;
    private final attachmentFileType fileType;

    /**
     * Leaves type and fileType null, so callers of those getters must handle an untyped
     * attachment.
     */
    public Attachment(String refid, String name, String url)
    {
        this.refid = refid;
        // Goes through setName rather than assigning directly, so the length cap already applies
        // at construction.
        setName(name);
        this.url = url;
        this.type = null;
        this.fileType = null;
    }

    public Attachment(String refid, String name, String url,attachmentType type,attachmentFileType fileType)
    {
        this.refid = refid;
        setName(name);
        this.url = url;
        this.type = type;
        this.fileType = fileType;
    }

    public String getRefId()
    {
        return refid;
    }

    public String getName() {
        return name;
    }

    /**
     * A name longer than Message.MAX_LEN_ATTACHMENT_NAME keeps only its first that-many
     * characters. Null and shorter names are stored unchanged.
     */
    public void setName(String name) {
        if ( name != null && name.length() > Message.MAX_LEN_ATTACHMENT_NAME)
            this.name = name.substring(0, Message.MAX_LEN_ATTACHMENT_NAME);
        else
            this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public attachmentType getType() {
        return type;
    }

    public attachmentFileType getFileType() {
        return fileType;
    }
}
