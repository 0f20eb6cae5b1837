/*
 * Tests the ONC RPC client's refusals and XDR's 4-byte padding against the ypserv running on
 * loopback. assertCallFails asks the portmapper for the YP version 2 port, then makes a call the
 * server must reject and checks the error text. The XDR test encodes a string and a bool, checks
 * the exact bytes, decodes them back, and checks that a truncated buffer fails.
 */
package com.sun.jndi.internal.onc.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;

import org.junit.Test;

/** The RPC client's error paths, and XDR's padding, against the test server's ypserv. */
public class RpcClientTest {

    /**
     * The YP program number under which ypserv registers with the portmapper.
     */
    private static final int YPPROG = 100004;

    private static void assertCallFails(int vers, int proc, boolean tcp, String why)
            throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        // The port is always looked up for version 2, so a call with vers 3 reaches the real
        // server and draws a version mismatch.
        int port = pmap_clnt.pmap_getport(host, YPPROG, 2,
            tcp ? pmap_clnt.IPPROTO_TCP : pmap_clnt.IPPROTO_UDP);
        clnt_basic clnt = new clnt_basic(host, port, YPPROG, vers, tcp);
        try {
            clnt.call(proc, null);
            fail(why);
        } catch (IOException e) {
            // The IOException's message must name the reason, so this checks the text and not just
            // the exception type.
            assertTrue(e.getMessage(), e.getMessage().contains(why));
        } finally {
            clnt.close();
        }
    }

    @Test
    public void refusedCallsSayWhy() throws IOException {
        assertCallFails(3, 0, false, "version mismatch");
        // The second refusal runs over TCP, so both transports' error paths are covered.
        assertCallFails(2, 99, true, "procedure unavailable");
    }

    @Test(expected = IOException.class)
    public void unregisteredProgramHasNoPort() throws IOException {
        // An unregistered program makes pmap_getport throw rather than return a port number.
        pmap_clnt.pmap_getport(InetAddress.getLoopbackAddress(), 100099, 1, pmap_clnt.IPPROTO_UDP);
    }

    @Test
    public void padsOpaqueDataToFourBytes() throws IOException {
        xdr_basic out = new xdr_basic();
        out.xdr_encode_string("abcde");
        out.xdr_encode_int(1);   // bool true
        byte[] data = out.xdr_data();
        // 16 bytes: a 4-byte length of 5, the 5 letters, 3 zero pad bytes to reach a multiple of
        // four, then the int 1.
        assertArrayEquals(new byte[] {0, 0, 0, 5, 'a', 'b', 'c', 'd', 'e', 0, 0, 0, 0, 0, 0, 1},
                          data);
        xdr_basic in = new xdr_basic(data, 0, data.length);
        assertEquals("abcde", in.xdr_decode_string());
        assertTrue(in.xdr_decode_bool());
        try {
            // A buffer cut at 8 bytes holds the length word and only 4 of the 5 announced bytes,
            // so decoding must throw.
            new xdr_basic(data, 0, 8).xdr_decode_string();
            fail();
        } catch (IOException e) {
            // five bytes announced, four there
        }
    }
}
