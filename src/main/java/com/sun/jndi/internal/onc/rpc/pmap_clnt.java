/*
 * Talks to the portmapper in two ways. pmap_getport asks one host over a short-lived UDP
 * clnt_basic which port a program uses. clnt_broadcast wraps a call in CALLIT, broadcasts it, and
 * passes each host's results to a resultproc_t until one is accepted. The broadcast builds and
 * checks messages with clnt_basic's static helpers and reuses its xid counter and UDP timing.
 */
package com.sun.jndi.internal.onc.rpc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Calls to the portmapper (program 100000, version 2, port 111): PMAPPROC_GETPORT, and
 * PMAPPROC_CALLIT sent to a broadcast address.
 */
public class pmap_clnt {

    public static final int PMAPPROG = 100000;
    public static final int PMAPVERS = 2;
    public static final int PMAPPORT = 111;
    static final int PMAPPROC_GETPORT = 3;
    static final int PMAPPROC_CALLIT = 5;

    public static final int IPPROTO_TCP = 6;
    public static final int IPPROTO_UDP = 17;

    /** How long a broadcast waits for answers, sending again every UDP_WAIT. */
    static final int BROADCAST_WAIT = 3000;

    /** The port of prog, vers over prot on host; an IOException when it is not registered. */
    public static int pmap_getport(InetAddress host, int prog, int vers, int prot)
            throws IOException {
        // The portmapper is always asked over UDP; prot only names the transport whose port is
        // wanted.
        clnt_basic clnt = new clnt_basic(host, PMAPPORT, PMAPPROG, PMAPVERS, false);
        try {
            xdr_basic res = clnt.call(PMAPPROC_GETPORT, xdrs -> {
                xdrs.xdr_encode_int(prog);
                xdrs.xdr_encode_int(vers);
                xdrs.xdr_encode_int(prot);
                // The port field of the mapping is sent as 0 in a GETPORT request.
                xdrs.xdr_encode_int(0);
            });
            int port = res.xdr_decode_int();
            // An answer of 0 means no such registration exists.
            if (port == 0) {
                throw new IOException("RPC: program " + prog + " version " + vers
                    + " is not registered on " + host.getHostAddress());
            }
            return port;
        } finally {
            clnt.close();
        }
    }

    /**
     * Broadcasts a call of prog, vers, proc with args through the portmappers' CALLIT and returns
     * the address of the first host whose answer accept accepts, or null when none does in time.
     */
    public static InetAddress clnt_broadcast(InetAddress bcast, int prog, int vers, int proc,
            xdrout_upcall_priv args, resultproc_t accept) throws IOException {
        // The arguments are encoded on their own first, because CALLIT carries them as a single
        // opaque item.
        xdr_basic callargs = new xdr_basic();
        args.xdrout(callargs);
        byte[] argbytes = callargs.xdr_data();
        int xid = clnt_basic.xids.incrementAndGet();
        byte[] msg = clnt_basic.callMessage(xid, PMAPPROG, PMAPVERS, PMAPPROC_CALLIT, xdrs -> {
            xdrs.xdr_encode_int(prog);
            xdrs.xdr_encode_int(vers);
            xdrs.xdr_encode_int(proc);
            xdrs.xdr_encode_bytes(argbytes);
        });

        DatagramSocket sock = new DatagramSocket();
        try {
            sock.setBroadcast(true);
            sock.setSoTimeout(clnt_basic.UDP_WAIT);
            DatagramPacket reply = new DatagramPacket(new byte[clnt_basic.MAX_UDP],
                                                      clnt_basic.MAX_UDP);
            // Sends again after each UDP_WAIT of silence. The deadline is checked only after such
            // a wait, so a steady flow of unwanted replies keeps the loop receiving.
            long end = System.currentTimeMillis() + BROADCAST_WAIT;
            while (System.currentTimeMillis() < end) {
                sock.send(new DatagramPacket(msg, msg.length, bcast, PMAPPORT));
                try {
                    while (true) {
                        sock.receive(reply);
                        xdr_basic xdrs = new xdr_basic(reply.getData(), 0, reply.getLength());
                        try {
                            if (clnt_basic.replyMatches(xdrs, xid)) {
                                // A CALLIT result is the port the call was forwarded to, followed
                                // by the procedure's results as opaque bytes; accept reads those
                                // bytes from a stream of its own.
                                xdrs.xdr_decode_int();  // the port the call went to
                                byte[] res = xdrs.xdr_decode_bytes();
                                if (accept.eachresult(new xdr_basic(res, 0, res.length))) {
                                    return reply.getAddress();
                                }
                            }
                        } catch (IOException e) {
                            // one host's failure: wait for the others
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // send again
                }
            }
            // Covers both silence and answers that accept turned down.
            return null;
        } finally {
            sock.close();
        }
    }

    /** Decides whether one host's broadcast results are the answer wanted. */
    public interface resultproc_t {
        /**
         * Returning true stops the broadcast and makes the sender of that reply the result; an
         * IOException counts as a refusal by that host.
         */
        boolean eachresult(xdr_basic results) throws IOException;
    }
}
