/*
 * OkHttp DNS that asks query for addresses according to mode and falls back to the system resolver
 * when query gives nothing. Mode 1 reads fixed IPv4 and IPv6 lists from config.host_address. Mode
 * 2 asks HttpDnsService about hosts in config.host_list. Mode 3 uses the PDNS cache and otherwise
 * starts a background lookup on a single-thread executor. Any other mode, including the default,
 * goes straight to system DNS.
 */
package app.network;

import cn.galvivo.network.bean.HttpDnsConfigBean;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.sdk.android.httpdns.HTTPDNSResult;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.RequestIpType;

import cn.galvivo.utilcode.util.CollectionUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Dns;

public class HttpDnsResolver implements Dns {

    public final HttpDnsService httpDnsService;
    public final ExecutorService executor;
    /**
     * Per-host PDNS state for mode 3: -1 while a background lookup is pending, otherwise the
     * number of IPs that lookup returned.
     */
    public final Map<String, Integer> cache;
    public HttpDnsConfigBean config;
    // 0 系统 1 固定 2 httpDns 3 pdns
    public int mode = 0;

    public HttpDnsResolver(HttpDnsService httpDnsService) {
        this.httpDnsService = httpDnsService;
        this.executor = Executors.newSingleThreadExecutor();
        this.cache = new ConcurrentHashMap<>();
    }

    public void setConfig(HttpDnsConfigBean config) {
        this.config = config;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // An UnknownHostException thrown by query propagates out and skips the system fallback.
        List<InetAddress> result = query(hostname);
        if (CollectionUtils.isEmpty(result)) {
            // 当result为null时，系统默认DNS解析
            result = Dns.SYSTEM.lookup(hostname);
        }
        return result;
    }

    public List<InetAddress> query(String hostname) throws UnknownHostException {
        if (mode == 1) {
            // 固定IP模式下，如果HttpDNSConfig中存在解析结果，返回该结果，否则返回null
            if (config != null && config.host_address != null) {
                // Maps the hostname to a map whose "ipv4" and "ipv6" keys hold address strings; an
                // unlisted host returns null and so uses system DNS.
                Map<String, List<String>> hostAddresses = config.host_address.get(hostname);
                if (hostAddresses == null) {
                    return null;
                }
                List<String> ips = hostAddresses.get("ipv4");
                List<String> ilps = hostAddresses.get("ipv6");
                List<InetAddress> addressList = new ArrayList<>();
                if (ips != null && !ips.isEmpty()) {
                    for (int i = 0; i < ips.size(); i++) {
                        String ip = ips.get(i);
                        // Empty strings are skipped rather than passed to getByName.
                        if (!ip.isEmpty()) {
                            addressList.add(InetAddress.getByName(ip));
                        }
                    }
                }
                if (ilps != null && !ilps.isEmpty()) {
                    for (int i = 0; i < ilps.size(); i++) {
                        String ilp = ilps.get(i);
                        if (!ilp.isEmpty()) {
                            addressList.add(InetAddress.getByName(ilp));
                        }
                    }
                }

                return !addressList.isEmpty() ? addressList : null;
            }
        } else if (mode == 2) {
            if (config == null) {
                return null;
            }
            if (CollectionUtils.isEmpty(config.host_list)) {
                return null;
            }
            // Only hosts in host_list use HttpDNS; other hosts, a null service or a null result
            // end in system DNS.
            if (config.host_list.contains(hostname) && httpDnsService != null) {
                HTTPDNSResult httpResult = httpDnsService.getHttpDnsResultForHostSyncNonBlocking(hostname, RequestIpType.auto);
                if (httpResult != null) {
                    List<InetAddress> addresses = new ArrayList<>();
                    if (httpResult.getIps() != null) {
                        String[] ips = httpResult.getIps();
                        for (String ip : ips) {
                            // getAllByName on an IP literal yields that single address without a
                            // network lookup.
                            addresses.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                        }
                    }
                    if (httpResult.getIpv6s() != null) {
                        String[] ips = httpResult.getIpv6s();
                        for (String ip : ips) {
                            addresses.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                        }
                    }
                    return !addresses.isEmpty() ? addresses : null;
                }
            }
        } else if (mode == 3) {
            // 走PDNS模式，放在这种模式，如果PDNS有结果，那么它就返回结果
            if (config == null) {
                return null;
            }
            if (CollectionUtils.isEmpty(config.host_list)) {
                return null;
            }
            if (config.host_list.contains(hostname)) {
                String[] localResult = DNSResolver.getInstance().getIpsByHostFromCache(hostname, true);
                // A non-empty cached PDNS answer is returned right away.
                if (localResult != null && localResult.length > 0) {
                    List<InetAddress> addresses = new ArrayList<>();
                    for (String s : localResult) {
                        addresses.add(InetAddress.getByName(s));
                    }
                    return !addresses.isEmpty() ? addresses : null;
                }
                // Trace: the first query for a host finds no count, stores -1 and schedules
                // getIpsByHost, and queries made while it runs see -1 and return null. Once the
                // task stores, say, 2, the next query that still finds an empty cache marks -1 and
                // schedules another lookup.
                Integer count = cache.get(hostname);
                if (count != null && count < 0) {
                    return null;
                }
                cache.put(hostname, -1);
                // The lookup runs off the calling thread, so this request still resolves through
                // system DNS.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String[] pdRes = DNSResolver.getInstance().getIpsByHost(hostname);
                        // A null answer is stored as 0, which clears the pending mark.
                        cache.put(hostname, pdRes != null ? pdRes.length : 0);
                    }
                });
            }
        }
        return null;
    }
}
