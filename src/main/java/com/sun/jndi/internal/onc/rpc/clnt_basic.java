/*
 * Builds ONC RPC call messages, sends them over the one socket a client opens, and reads back the
 * reply whose xid matches. call takes a fresh xid, encodes the header and arguments with
 * callMessage, and then hands the bytes to callUdp or callTcp. Both of these loop until
 * replyMatches sees their xid, which leaves the returned xdr_basic at the procedure's results.
 * callMessage, replyMatches and the xid counter are package-visible so pmap_clnt can build and
 * check broadcasts with them. close releases the socket.
 */
package com.sun.jndi.internal.onc.rpc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An ONC RPC version 2 client (RFC 5531) for one program on one host, with AUTH_NONE. Over UDP a
 * call is sent again on each time-out and the reply is matched by xid; over TCP the messages carry
 * record marking.
 */
public class clnt_basic {

    static final int CALL = 0;
    static final int REPLY = 1;
    static final int RPC_VERSION = 2;

    /** UDP: wait this long for a reply before sending again, this many times. */
    static final int UDP_WAIT = 1000;
    static final int UDP_TRIES = 5;
    static final int TCP_TIMEOUT = 10000;
    static final int MAX_UDP = 65535;

    /**
     * Shared by every client and by broadcasts, so calls in flight get distinct xids;
     * incrementAndGet wraps around on overflow.
     */
    static final AtomicInteger xids = new AtomicInteger((int) System.nanoTime());

    private final int prog;
    private final int vers;
    /**
     * The constructor sets exactly one of udp and tcp; call picks the transport by testing tcp.
     */
    private DatagramSocket udp;
    private Socket tcp;

    public clnt_basic(InetAddress host, int port, int prog, int vers, boolean useTcp)
            throws IOException {
        this.prog = prog;
        this.vers = vers;
        if (useTcp) {
            tcp = new Socket();
            tcp.connect(new InetSocketAddress(host, port), TCP_TIMEOUT);
            tcp.setSoTimeout(TCP_TIMEOUT);
        } else {
            udp = new DatagramSocket();
            // A connected datagram socket drops datagrams from other addresses, so only this
            // server's replies reach the xid check.
            udp.connect(host, port);
            udp.setSoTimeout(UDP_WAIT);
        }
    }

    /**
     * Calls procedure proc with args (none when null) and returns the stream positioned at the
     * procedure's results.
     */
    public synchronized xdr_basic call(int proc, xdrout_upcall_priv args) throws IOException {
        int xid = xids.incrementAndGet();
        byte[] msg = callMessage(xid, prog, vers, proc, args);
        return (tcp != null) ? callTcp(xid, msg) : callUdp(xid, msg);
    }

    public void close() throws IOException {
        if (tcp != null) {
            tcp.close();
        }
        if (udp != null) {
            udp.close();
        }
    }

    private xdr_basic callUdp(int xid, byte[] msg) throws IOException {
        // The returned xdr_basic reads this array directly; nothing receives into it after the
        // return.
        DatagramPacket reply = new DatagramPacket(new byte[MAX_UDP], MAX_UDP);
        // Each try resends the same bytes under the same xid. A mismatched datagram starts a new
        // one-second wait, so the client gives up only after five silent waits.
        for (int i = 0; i < UDP_TRIES; i++) {
            udp.send(new DatagramPacket(msg, msg.length));
            try {
                while (true) {
                    udp.receive(reply);
                    xdr_basic xdrs = new xdr_basic(reply.getData(), 0, reply.getLength());
                    if (replyMatches(xdrs, xid)) {
                        return xdrs;
                    }
                    // a late answer to an earlier call: keep waiting for ours
                }
            } catch (SocketTimeoutException e) {
                // send again
            }
        }
        throw new IOException("RPC: timed out waiting for program " + prog);
    }

    private xdr_basic callTcp(int xid, byte[] msg) throws IOException {
        OutputStream out = tcp.getOutputStream();
        byte[] record = new byte[msg.length + 4];
        // The top bit flags the last fragment and the low 31 bits hold the length, so a 100-byte
        // message is preceded by 0x80 0x00 0x00 0x64.
        record[0] = (byte) (0x80 | (msg.length >>> 24)); // last fragment
        record[1] = (byte) (msg.length >>> 16);
        record[2] = (byte) (msg.length >>> 8);
        record[3] = (byte) msg.length;
        System.arraycopy(msg, 0, record, 4, msg.length);
        out.write(record);
        out.flush();

        DataInputStream in = new DataInputStream(tcp.getInputStream());
        while (true) {
            byte[] data = new byte[0];
            boolean last = false;
            // Joins fragments until one has the last-fragment bit; a 40-byte fragment followed by
            // a final 60-byte one yields 100 bytes.
            while (!last) {
                int mark = in.readInt();
                last = (mark & 0x80000000) != 0;
                int len = mark & 0x7fffffff;
                int off = data.length;
                data = Arrays.copyOf(data, off + len);
                in.readFully(data, off, len);
            }
            xdr_basic xdrs = new xdr_basic(data, 0, data.length);
            // A whole record for another xid is dropped, and the next record is read.
            if (replyMatches(xdrs, xid)) {
                return xdrs;
            }
        }
    }

    /** The call_body of RFC 5531 with AUTH_NONE credentials and verifier, then the arguments. */
    static byte[] callMessage(int xid, int prog, int vers, int proc, xdrout_upcall_priv args)
            throws IOException {
        xdr_basic xdrs = new xdr_basic();
        xdrs.xdr_encode_int(xid);
        xdrs.xdr_encode_int(CALL);
        xdrs.xdr_encode_int(RPC_VERSION);
        xdrs.xdr_encode_int(prog);
        xdrs.xdr_encode_int(vers);
        xdrs.xdr_encode_int(proc);
        // Each opaque_auth is a flavor of 0 and a body length of 0.
        for (int i = 0; i < 2; i++) {   // cred, verf: AUTH_NONE, no body
            xdrs.xdr_encode_int(0);
            xdrs.xdr_encode_int(0);
        }
        if (args != null) {
            args.xdrout(xdrs);
        }
        return xdrs.xdr_data();
    }

    /**
     * Reads a reply header. False when it answers another xid; an IOException that says why when
     * the call was not accepted and successful.
     */
    static boolean replyMatches(xdr_basic xdrs, int xid) throws IOException {
        // Fields are read in wire order, so on true the stream stands at the results.
        if (xdrs.xdr_decode_int() != xid) {
            return false;
        }
        if (xdrs.xdr_decode_int() != REPLY) {
            throw new IOException("RPC: not a reply");
        }
        if (xdrs.xdr_decode_int() != 0) {  // MSG_DENIED
            // reject_stat 0 is RPC_MISMATCH, followed by the lowest and highest versions; any
            // other value is treated as AUTH_ERROR with its auth_stat.
            int reject = xdrs.xdr_decode_int();
            if (reject == 0) {
                throw new IOException("RPC: version mismatch, server supports "
                    + xdrs.xdr_decode_int() + " to " + xdrs.xdr_decode_int());
            }
            throw new IOException("RPC: authentication error " + xdrs.xdr_decode_int());
        }
        xdrs.xdr_decode_int();     // verifier flavor
        xdrs.xdr_decode_bytes();   // verifier body
        int stat = xdrs.xdr_decode_int();
        // accept_stat is 0 SUCCESS, 1 PROG_UNAVAIL, 2 PROG_MISMATCH with a version range, 3
        // PROC_UNAVAIL or 4 GARBAGE_ARGS; any other value is reported by number.
        switch (stat) {
          case 0:
            return true;
          case 1:
            throw new IOException("RPC: program unavailable");
          case 2:
            throw new IOException("RPC: program version mismatch, server supports "
                + xdrs.xdr_decode_int() + " to " + xdrs.xdr_decode_int());
          case 3:
            throw new IOException("RPC: procedure unavailable");
          case 4:
            throw new IOException("RPC: server cannot decode arguments");
          default:
            throw new IOException("RPC: system error on server (" + stat + ")");
        }
    }
}
