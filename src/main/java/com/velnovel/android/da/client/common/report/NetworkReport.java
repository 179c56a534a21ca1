/*
 * Records the active data plan and the device's network interfaces in network.json. writeContent
 * fetches the plan synchronously from the context and writes its fields. It then walks
 * NetworkInterface.getNetworkInterfaces, writing each interface's flags, hardware address and
 * addresses. writeAddress handles each address and uses formatHardwareAddress to turn the raw
 * bytes into text. The context passed in must implement IDataManagerServiceActivity.
 */
package com.velnovel.android.da.client.common.report;

import android.content.Context;
import android.os.Build;
import android.util.JsonWriter;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public final class NetworkReport extends BaseReport
{
    public NetworkReport(final Context context)
    {
        super(context);
    }

    @Override
    protected final void writeContent(final JsonWriter writer) throws IOException
    {
        writer.beginObject();
        {
            // The cast throws ClassCastException if the context lacks IDataManagerServiceActivity.
            // BaseReport catches that exception, and createReport returns false. A null plan fails
            // the same way at its first getter.
            final PlanConfig activePlanConfig = ((IDataManagerServiceActivity) context).syncFetchActivePlan();

            // Plan Config
            {
                writer.name("active_plan_config");
                writer.beginObject();

                // Enum fields are written using name(), so renaming an enum constant changes the
                // JSON.
                writer.name("plan_mode_type").value(activePlanConfig.getPlanModeType().name());
                writer.name("usage_limit_adjustment").value(activePlanConfig.getPlanAdjustmentValueAtTime(null));
                writer.name("interval_count").value(activePlanConfig.getIntervalCount());
                writer.name("is_configured").value(activePlanConfig.getIsConfigured());
                writer.name("is_recurring").value(activePlanConfig.getIsRecurring());
                writer.name("is_roaming").value(activePlanConfig.getIsRoaming());
                writer.name("is_rollover").value(activePlanConfig.getIsRollover());
                writer.name("is_shared").value(activePlanConfig.getIsShared());
                writer.name("usage_limit").value(activePlanConfig.getUsageLimit());
                writer.name("interval_type").value(activePlanConfig.getIntervalType().name());
                // start_date is written as epoch milliseconds from getTime, not as a formatted
                // date.
                writer.name("start_date").value(activePlanConfig.getStartDate().getTime());
                writer.name("usage_category").value(activePlanConfig.getUsageCategory().name());

                writer.endObject();
            }

            // Interface Adapters
            {
                writer.name("interfaces");
                writer.beginArray();

                // Interfaces are written in the order the Java network API returns them, and
                // interfaces that are down are included with is_up false.
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

                while (networkInterfaces.hasMoreElements())
                {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    String displayName = networkInterface.getDisplayName();

                    writer.beginObject();
                    writer.name("display_name").value(displayName);

                    writer.name("mtu").value(networkInterface.getMTU());
                    writer.name("is_loopback").value(networkInterface.isLoopback());
                    writer.name("is_p2p").value(networkInterface.isPointToPoint());
                    writer.name("name").value(networkInterface.getName());
                    // getIndex is called only on KitKat (API 19) or later; older versions leave
                    // this entry out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        writer.name("").value(networkInterface.getIndex());
                    }
                    writer.name("is_up").value(networkInterface.isUp());
                    writer.name("is_virtual").value(networkInterface.isVirtual());
                    writer.name("supports_multicast").value(networkInterface.supportsMulticast());
                    // When getHardwareAddress returns null or an empty array, hardware_address is
                    // written as JSON null.
                    writer.name("hardware_address").value(formatHardwareAddress(networkInterface.getHardwareAddress()));

                    // Interface Addresses
                    {
                        writer.name("interface_addresses");
                        writer.beginArray();

                        // One object is written per address, so an interface with no addresses
                        // gets an empty array.
                        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
                        {
                            writer.beginObject();

                            writer.name("network_prefix_length").value(interfaceAddress.getNetworkPrefixLength());
                            writeAddress(writer, "address", interfaceAddress.getAddress());
                            // For IPv6 addresses getBroadcast returns null, so writeAddress leaves
                            // the broadcast key out altogether.
                            writeAddress(writer, "broadcast", interfaceAddress.getBroadcast());

                            writer.endObject();
                        }

                        writer.endArray();
                    }

                    writer.endObject();
                }

                writer.endArray();
            }
        }
        writer.endObject();
    }

    @Override
    public final String getFileName()
    {
        return "network.json";
    }

    /**
     * Writes name: {host_address, address} only for a non-null address. A null address adds
     * nothing, not even the key.
     */
    private static void writeAddress(final JsonWriter writer, final String name, final InetAddress address) throws IOException
    {
        if (address != null)
        {
            writer.name(name);
            writer.beginObject();

            writer.name("host_address").value(address.getHostAddress());
            writer.name("address").value(formatHardwareAddress(address.getAddress()));

            writer.endObject();
        }
    }

    /**
     * Returns null for a null or empty array, or if formatting throws. Otherwise each byte becomes
     * two uppercase hex digits (pattern %02X), joined by colons, so {0x0A, 0x1B, 0x2C} gives
     * 0A:1B:2C.
     */
    private static String formatHardwareAddress(final byte[] hardwareAddress)
    {
        String formattedHardwareAddress = null;

        try
        {
            if (hardwareAddress != null && hardwareAddress.length > 0)
            {
                StringBuilder formattedHardwareAddressBuilder = new StringBuilder();
                for (byte octetValue : hardwareAddress)
                {
                    // A colon goes before every byte except the first, so the result has no
                    // leading or trailing separator.
                    if (formattedHardwareAddressBuilder.length() > 0)
                    {
                        formattedHardwareAddressBuilder.append(":");
                    }

                    String formattedOctetValue = English.format("%02X", octetValue);
                    formattedHardwareAddressBuilder.append(formattedOctetValue);
                }
                formattedHardwareAddress = formattedHardwareAddressBuilder.toString();
            }
        }
        catch (Exception e)
        {
            Log.e("LeanplumReport", Log.format("getHardwareAddress(Error [%s])", e.getMessage()));
        }

        return formattedHardwareAddress;
    }
}
