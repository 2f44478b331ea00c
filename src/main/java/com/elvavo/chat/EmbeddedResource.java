/*
 * Models a resource embedded in a chat message, usable both as a message element and as a Smack
 * packet extension. The same public fields feed two encodings: Jackson JSON through fromJson and
 * toJsonString, and an XML element built by toXML with a nested metadata block from
 * getMetaDataToXML. The JsonIgnore marks keep the XML helpers out of the JSON form, and
 * ignoreUnknown lets newer JSON with extra fields still load.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;

import java.io.Serializable;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmbeddedResource implements ElvavoMessage.MessageElement, Serializable, PacketExtension {

    /**
     * Identifies the source of the resource.
     */
    public String network;

    /**
     * The type of the embedded resource, should be one of the resource types in {@link ResourceType}.
     */
    public ResourceType type;

    /**
     * The identification of sticker resource
     */
    public String resourceId;

    /**
     * The identification of package
     */
    public String packageId;

    /**
     * Attributes specific to the resource type
     */
    public Map<String, String> workingAttributes;

    /**
     * Jackson needs this no-argument constructor to create the object in fromJson before filling
     * its fields.
     */
    public EmbeddedResource() {
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up in the XML.
     */
    public EmbeddedResource(ResourceType type, Map<String, String> attributes) {
        this.type = type;
        this.workingAttributes = attributes;
    }

    /**
     * Leaves workingAttributes null, so toXML writes no metadata block.
     */
    public EmbeddedResource(ResourceType type, String resourceId, String packageId) {
        this.type = type;
        this.resourceId = resourceId;
        this.packageId = packageId;
    }

    /**
     * Returns null instead of throwing when the text cannot be read, so callers must check for
     * null.
     */
    public static EmbeddedResource fromJson(String jsonString) {
        EmbeddedResource resource = null;
        try {
            resource = ElvavoJson.objectMapperWithNonNull().readValue(jsonString, EmbeddedResource.class);
        } catch (Exception e) {
            Log.error(e.getMessage(), e);
        }
        return resource;
    }

    /**
     * Returns null if serialization fails; the failure is only logged.
     */
    public String toJsonString() {
        String jsonString = null;
        try {
            jsonString = ElvavoJson.objectMapperWithNonNull().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Log.error(e.getMessage(), e);
        }
        return jsonString;
    }

    @Override
    @JsonIgnore
    public String getElementName() {
        return MessageElementType.RESOURCE.getName();
    }

    @Override
    @JsonIgnore
    public String getNamespace() {
        return MessageElementType.RESOURCE.getNamespace();
    }

    @Override
    public String toXML() {
        // Without a type nothing is written, so a resource missing its type is left out of the
        // stanza entirely.
        if (type == null) return "";

        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(getElementName())
                .attribute("xmlns", getNamespace());

        // Optional attributes are skipped when null or empty, and the type attribute is always
        // written last.
        if (!TextUtils.isEmpty(resourceId)) xml.attribute("id", resourceId);
        if (!TextUtils.isEmpty(packageId)) xml.attribute("packageId", packageId);
        if (!TextUtils.isEmpty(network)) xml.attribute("network", network);

        xml.attribute("type", type)
           .rightAngelBracket()
           .append((CharSequence) getMetaDataToXML())
           .closeElement(getElementName());

        return xml.toString();
    }

    /**
     * Marked JsonIgnore, since Jackson would otherwise treat this getter as a metaDataToXML
     * property.
     */
    @JsonIgnore
    public String getMetaDataToXML() {
        Map<String, String> map = getWorkingAttributes();

        if (map != null && !map.isEmpty()) {
            XmlStringBuilder builder = new XmlStringBuilder();
            builder.openElement("metadata");

            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.halfOpenElement("attribute")
                        .attribute("name", entry.getKey()).rightAngelBracket().append(StringUtils.escapeForXML(entry.getValue()))
                        .closeElement("attribute");
            }
            builder.closeElement("metadata");

            return builder.toString();
        }

        // Null and empty maps are treated the same and give no metadata element.
        return "";
    }

    public ResourceType getType() {
        return type;
    }

    public void setType(ResourceType type) {
        this.type = type;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public Map<String, String> getWorkingAttributes() {
        return workingAttributes;
    }

    public void setWorkingAttributes(Map<String, String> workingAttributes) {
        this.workingAttributes = workingAttributes;
    }

    /**
     * A null type turns toXML into an empty string, so one of these constants must be set before
     * the resource can be sent as XML.
     */
    public enum ResourceType {
        sticker, voice_sticker, animation, remote, zalnomex;
    }
}
