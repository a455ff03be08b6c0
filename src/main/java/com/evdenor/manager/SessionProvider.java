/*
 * Supplies random UUID strings, and getId makes a fresh one on every call.
 */
package com.evdenor.manager;

import java.util.UUID;

enum SessionProvider
{
    INSTANCE;
    
    public String generateId()
    {
        return UUID.randomUUID().toString();
    }

    public String getId()
    {
        return generateId();
    }
}
