/*
 * Holds one file-sharing allocation. The server type is set directly or by name, and the URL,
 * token and S3 fields are set through setters. getChildElementXML writes the type as an attribute
 * and each non-null field as its own XML-escaped child element, in a fixed order.
 */
package com.elvavo.channel.packet.filetransfer;

import com.elvavo.channel.packet.ElvavoIQ;

/**
 * A file-sharing allocation: &lt;allocate xmlns="urn:elvavo:filesharing" type="mfs"&gt; with the
 * server URL and an upload token (and the AWS credentials and bucket for s3).
 */
public class FileSharingResponse extends ElvavoIQ {

    private FileServerType serverType;
    private String url;
    private String token;
    /**
     * The S3 fields have setters but no getters here; they are read back only through
     * getChildElementXML.
     */
    private String awsAccessKeyId;
    private String awsSecretAccessKey;
    private String awsBucketName;

    public FileServerType getServerType() {
        return serverType;
    }

    public void setServerType(FileServerType serverType) {
        this.serverType = serverType;
    }

    /**
     * Matching ignores case, so "MFS" gives mfs, while an unknown name such as "ftp" gives null
     * and the type attribute is then left out.
     */
    public void setServerTypeByName(String name) {
        this.serverType = FileServerType.fromName(name);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAwsAccessKeyId(String awsAccessKeyId) {
        this.awsAccessKeyId = awsAccessKeyId;
    }

    public void setAwsSecretAccessKey(String awsSecretAccessKey) {
        this.awsSecretAccessKey = awsSecretAccessKey;
    }

    public void setAwsBucketName(String awsBucketName) {
        this.awsBucketName = awsBucketName;
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder xml = new StringBuilder("<allocate xmlns=\"urn:elvavo:filesharing\"");
        if (serverType != null) {
            xml.append(" type=\"").append(serverType.name()).append("\"");
        }
        xml.append(">");
        // Children are written in this fixed order: url, token, then the three S3 fields.
        appendElement(xml, "url", url);
        appendElement(xml, "token", token);
        appendElement(xml, "aws-access-key-id", awsAccessKeyId);
        appendElement(xml, "aws-secret-access-key", awsSecretAccessKey);
        appendElement(xml, "aws-bucket-name", awsBucketName);
        return xml.append("</allocate>").toString();
    }

    /**
     * A null value writes nothing, not even an empty element; for example, token a<b becomes
     * <token>a&lt;b</token>.
     */
    private static void appendElement(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append("<").append(name).append(">")
                    .append(org.jivesoftware.smack.util.StringUtils.escapeForXML(value))
                    .append("</").append(name).append(">");
        }
    }
}
