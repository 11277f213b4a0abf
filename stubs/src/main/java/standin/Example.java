// The example: starts the stand-in host with the mod. A player who owns a net opens its screen, clicks the EMC
// panel's bind button where the screen draws it, and puts three diamonds into the net; prints what follows.
package standin;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;

import moze_intel.projecte.api.proxy.ITransmutationProxy;
import moze_intel.projecte.impl.EMCValues;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        Item diamond = Host.item("minecraft:diamond", new Item(new Item.Properties()));
        EMCValues.setValue(diamond, 8192);
        DimensionsNet net = new DimensionsNet(7, host.player.getUUID());
        host.openNet(net);
        host.server.tickServer();

        String bind = drawn(host, "blit beyond_emc_addon:textures/gui/emc_bind_button_12.png ");
        String[] at = bind.split(" ")[2].split(",");
        System.out.println("click the bind button at " + at[0] + "," + at[1]);
        host.client.screen.mouseClicked(Integer.parseInt(at[0]) + 6, Integer.parseInt(at[1]) + 6, 0);

        System.out.println("insert 3 diamonds (8192 EMC each)");
        net.getUnifiedStorage().insert(new ItemStackKey(new ItemStack(diamond)), 3, false);
        host.server.tickServer();

        host.player.chat.forEach(line -> System.out.println("chat: " + line.getString()));
        System.out.println("diamonds in the net: " + net.getUnifiedStorage().getStackByKey(new ItemStackKey(new ItemStack(diamond))).amount());
        System.out.println("linker EMC: " + ITransmutationProxy.INSTANCE.getKnowledgeProviderFor(host.player.getUUID()).getEmc());
        System.out.println("HUD: " + drawn(host, "text "));
        host.server.stopServer();
    }

    /** The first thing the open screen draws that starts with prefix. */
    private static String drawn(Host host, String prefix) {
        return host.client.renderFrame(0, 0).drawn.stream().filter(d -> d.startsWith(prefix)).findFirst().orElse("nothing");
    }
}
