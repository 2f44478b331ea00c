/*
 * Lets a type build an ElvavoIdentity element from itself.
 */
package com.elvavo.chat;

public interface ToElvavoIdentityInterface
{
    ElvavoIdentity toElvavoIdentity();
}
