/*
 * Connection-per-route limit for the session's connection pool: every route, whatever its host,
 * may hold at most 10 connections.
 */
package com.pelsavio.safesync.model;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnectionsPerRoute implements ConnPerRoute {
    private ServerSession session;

    MaxConnectionsPerRoute( ServerSession session ) {
        this.session = session;
    }

    public final int getMaxForRoute( HttpRoute route ) {
        return 10;
    }
}
