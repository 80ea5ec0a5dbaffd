// Stand-in for Minecraft's ActionResult (class_1269): the results this mod returns.
package net.minecraft;

public interface class_1269 {
    class_1269 field_5811 = new Simple("PASS");
    class_1269 field_5812 = new Simple("SUCCESS");
    class_1269 field_5814 = new Simple("FAIL");

    record Simple(String name) implements class_1269 {
        @Override
        public String toString() {
            return name;
        }
    }
}
