/*
 * Wraps an OkHttp Cookie for Java serialization. Both cookie fields are transient, so the custom
 * writeObject writes the cookie's fields one by one and readObject rebuilds a new Cookie from
 * them. getCookie then returns the rebuilt cookie on a deserialized object, or the wrapped one
 * otherwise.
 */
package com.elvavo.okhttp.okhttputils.cookie.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableHttpCookie implements Serializable
{
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * cookie holds the value given to the constructor and is the one written out; clientCookie is
     * set only by readObject.
     */
    private transient Cookie cookie;
    private transient Cookie clientCookie;

    public SerializableHttpCookie()
    {
    }

    public SerializableHttpCookie(Cookie cookie)
    {
        this.cookie = cookie;
    }

    /**
     * On an instance made with the no-argument constructor and never deserialized, both fields are
     * null and this returns null.
     */
    public Cookie getCookie()
    {
        Cookie bestCookie = cookie;
        if (clientCookie != null)
        {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    //序列化
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The order here must match the reads in readObject exactly: name, value, expiry, domain,
        // path, then the four flags. cookie must be non-null, since every field is read from it.
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    //反序列化
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // hostOnlyDomain makes the rebuilt cookie match only that exact host; domain also lets it
        // match subdomains, as in OkHttp's cookie rules.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);

        // These builder methods take no argument and only switch the flag on, so they are called
        // only when the saved flag is true.
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;

        clientCookie = builder.build(); //得到一个ClientCookie
    }

}
