/*
 * POST request whose body is a single string. The constructor checks content and picks a media
 * type, buildRequestBody encodes the string with that type, and createRequest finishes the shared
 * builder as a POST.
 */
package com.elvavo.okhttp.okhttputils.request;

import com.elvavo.okhttp.okhttputils.utils.Exceptions;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 定义POST请求方法的实现
 */
public class PostStringRequest extends OkHttpRequest
{
    /**
     * Fallback media type, used when the caller passes null.
     */
    private static MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private MediaType mediaType;
    private String content;

    public PostStringRequest(String url, Object tag,
                             Map<String, String> params,
                             Map<String, String> headers,
                             String content,
                             MediaType mediaType)
    {
        super(url, tag, params, headers);
        this.content = content;
        this.mediaType = mediaType;

        // These checks run after super, so the base builder is already set up by the time a null
        // content throws.
        if (this.content == null)
        {
            Exceptions.throwIllegalArgument("the content can not be null !");
        }
        if (this.mediaType == null)
        {
            this.mediaType = MEDIA_TYPE_PLAIN;
        }

    }

    /**
     * 将content转换为具体的RequestBody
     */
    @Override
    protected RequestBody buildRequestBody()
    {
        // The charset in the media type decides how content is encoded; with the default type, the
        // string is sent as UTF-8 text.
        return RequestBody.create(mediaType, content);
    }

    /**
     * 通过RequestBody得到具体的Request实体
     */
    @Override
    protected Request createRequest(RequestBody requestBody)
    {
        return builder.post(requestBody).build();
    }
}
