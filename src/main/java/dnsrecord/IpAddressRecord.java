package dnsrecord;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.minidns.record.Data;

public abstract class IpAddressRecord<IA extends InetAddress> extends Data {

    public final byte[] bytes;

    /**
     * Parsed lazily from bytes. Being transient, it is not serialized and is rebuilt on the first
     * getAddress call.
     */
    public transient IA address;

    public IpAddressRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final void serialize(DataOutputStream dos) throws IOException {
        // Writes the raw address bytes with no length prefix.
        dos.write(bytes);
    }

    public final IA getAddress() {
        if (address == null) {
            try {
                @SuppressWarnings("unchecked")
                IA ia = (IA) InetAddress.getByAddress(bytes);
                address = ia;
            } catch (UnknownHostException e) {
                // This should never happen for ip addresses with correct length
                throw new IllegalStateException(e);
            }
        }
        return address;
    }

    /**
     * Get the raw byte representation of the IP address.
     *
     * @return the raw bytes.
     */
    public final byte[] getBytes() {
        // Returns a copy, so callers cannot alter the stored array.
        return bytes.clone();
    }
}
