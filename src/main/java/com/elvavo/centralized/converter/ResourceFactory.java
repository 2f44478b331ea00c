/*
 * Builds the app's embedded-resource objects from centralized protobuf attachments: remote audio,
 * files, remote GIFs, remote videos and assets. Each method creates a new object, copies fields
 * across and sets the resource type that ContentTypeMapper.toContentType later reads. Remote audio
 * and video both get type remote, so their network string is what tells itunes from youtube there.
 */
package com.elvavo.centralized.converter;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.protobuf.Timestamp;
import com.m800.proto.Centralized;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.MessageElementFactory;

public class ResourceFactory {

    public static MessageElementFactory.EmbeddedITunesResource fromRemoteAudio(Centralized.RemoteAudio remoteAudio) {
        final MessageElementFactory.EmbeddedITunesResource itunes = new MessageElementFactory.EmbeddedITunesResource();
        itunes.setArtistName(remoteAudio.getArtistName());
        itunes.setArtworkUrl(remoteAudio.getArtworkUrl());
        itunes.setPreviewUrl(remoteAudio.getPreviewUrl());
        itunes.setTrackName(remoteAudio.getTrackName());
        itunes.setTrackId(remoteAudio.getTrackId());
        itunes.setNetwork(remoteAudio.getNetwork());
        itunes.setType(EmbeddedResource.ResourceType.remote);
        return itunes;
    }

    public static MessageElementFactory.EmbeddedFile fromFile(Centralized.File attachment) {
        final MessageElementFactory.EmbeddedFile filePart = new MessageElementFactory.EmbeddedFile();
        final Timestamp expires = attachment.getExpires();
        // An unset expiry leaves the expiration unset rather than storing zero. A set one is
        // stored as decimal seconds with nanos dropped, e.g. 3600 seconds becomes "3600".
        if (ContentTypeMapper.isNonDefault(expires)) {
            filePart.setExpiration(String.valueOf(expires.getSeconds()));
        }
        filePart.setMimeType(attachment.getMimeType());
        filePart.setName(attachment.getFileName());
        filePart.setSize(attachment.getSize());
        filePart.setUrl(attachment.getUrl());
        return filePart;
    }

    public static EmbeddedResource fromRemoteGif(Centralized.RemoteGif remoteGif) {
        final EmbeddedResource gyf = new EmbeddedResource();
        // An unset Dimensions gives the default instance, whose width and height read 0 and are
        // stored as "0".
        final Centralized.Dimensions dimensions = remoteGif.getDimensions();

        // Copied into a HashMap so the attributes stay mutable. ImmutableMap.of throws on a null
        // value, but protobuf string getters return empty strings rather than null.
        gyf.setWorkingAttributes(Maps.newHashMap(ImmutableMap.of(
                "gfyId", remoteGif.getIdentifier(),
                "gifUrl", remoteGif.getUrl(),
                "gfyWidth", String.valueOf(dimensions.getWidth()),
                "gfyHeight", String.valueOf(dimensions.getHeight()))));

        gyf.setNetwork(remoteGif.getNetwork());
        // The zalnomex type is what ContentTypeMapper.toContentType maps back to the zalnomex
        // content type.
        gyf.setType(EmbeddedResource.ResourceType.zalnomex);
        return gyf;
    }

    public static MessageElementFactory.EmbeddedYouTubeResource fromRemoteVideo(Centralized.RemoteVideo remoteVideo) {
        final MessageElementFactory.EmbeddedYouTubeResource resource = new MessageElementFactory.EmbeddedYouTubeResource();
        // The numeric duration and view count are stored as their decimal text.
        resource.setDuration(String.valueOf(remoteVideo.getDuration()));
        resource.setThumbnail(remoteVideo.getThumbnailUrl());
        resource.setVideoName(remoteVideo.getName());
        resource.setVideoId(remoteVideo.getIdentifier());
        resource.setViewCount(String.valueOf(remoteVideo.getViewCount()));
        resource.setNetwork(String.valueOf(remoteVideo.getNetwork()));
        resource.setType(EmbeddedResource.ResourceType.remote);
        return resource;
    }


    public static EmbeddedResource fromAsset(final Centralized.Asset asset) {
        final EmbeddedResource embedded = new EmbeddedResource();
        embedded.setResourceId(asset.getIdentifier());
        // For asset types other than Sticker, Animation and SoundEffect this throws
        // UnsupportedOperationException, so no resource is returned.
        embedded.setType(ContentTypeMapper.toResourceType(asset.getType()));
        return embedded;
    }

}
