package app.dns;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsqueryresult.DnsQueryResult;

/**
 * Forwards both arguments unchanged to the CachedDnsQueryResult constructor.
 */
public class DnsMessageResult extends org.minidns.dnsqueryresult.CachedDnsQueryResult
{
    public DnsMessageResult(DnsMessage dnsMessage, DnsQueryResult dnsQueryResult)
    {
        super(dnsMessage, dnsQueryResult);
    }
}
