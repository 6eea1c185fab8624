package app.encoding;

import androidx.fragment.app.s_2;

import java.util.BitSet;

import constants.MethodConstant;
import constants.PrototypeConstant;
import instructions.Instruction;
import instructions.MultiConstInstruction;
import output.CodeOutput;
import registers.Register;
import registers.RegisterList;
import types.Type;

/** Four-unit format with two constant indices and up to five register slots; two-slot registers take two slots. */
public final class PaddedSequenceCodec extends s_2 {

    public static final PaddedSequenceCodec INSTANCE = new PaddedSequenceCodec();

    /** Expand every two-slot register of {@code seq} into two consecutive entries. */
    public static RegisterList padSequence(RegisterList seq) {
        // When no register takes two slots the count equals the entry count and the input is
        // returned unchanged.
        int padded = slotCount(seq);
        int n = seq.entries.length;
        if (padded == n) {
            return seq; // nothing to expand
        }
        RegisterList out = new RegisterList(padded);
        int j = 0;
        for (int i = 0; i < n; i++) {
            Register m = seq.get(i);
            out.set(j, m);
            // Example: entries of categories 1, 2, 1 fill slots 0, 1-2 and 3, so j ends at 4.
            if (m.getCategory() == 2) {
                // Second half of a two-slot register.
                out.set(j + 1, Register.make(m.reg + 1, Type.PADDING));
                j += 2;
            } else {
                j += 1;
            }
        }
        // The expanded list is marked not mutable before it leaves this method.
        out.mutable = false;
        return out;
    }

    /** Padded slot count (<= 5) if every register fits the format, else -1. */
    public static int slotCount(RegisterList seq) {
        int n = seq.entries.length;
        // More than five entries cannot fit even if each takes one slot.
        if (n > 5) {
            return -1;
        }
        int slots = 0;
        for (int i = 0; i < n; i++) {
            Register m = seq.get(i);
            slots += m.getCategory();
            // J is given the highest register the entry occupies, reg + category - 1; a two-slot
            // register at 14 is checked as 15.
            if (!J(m.getCategory() + m.reg - 1)) {
                return -1;
            }
        }
        // Example: three two-slot registers pass the per-entry check but need six slots, so the
        // list is rejected.
        return slots <= 5 ? slots : -1;
    }

    @Override
    public final void M(CodeOutput out, Instruction act) {
        MultiConstInstruction pr = (MultiConstInstruction) act;
        short backspaces = (short) pr.getIndex(0);
        short textLength = (short) pr.getIndex(1);

        RegisterList padded = padSequence(act.registers);
        int m = padded.entries.length;

        // Slots past m are written as register 0.
        int c0 = 0;
        int c1 = 0;
        int c2 = 0;
        int c3 = 0;
        int h = 0;
        if (m > 0) {
            c0 = padded.get(0).reg;
        }
        if (m > 1) {
            c1 = padded.get(1).reg;
        }
        if (m > 2) {
            c2 = padded.get(2).reg;
        }
        if (m > 3) {
            c3 = padded.get(3).reg;
        }
        if (m > 4) {
            // The fifth register does not go into part0; B combines it with the slot count and F
            // puts the result into the header.
            h = padded.get(4).reg;
        }
        h = B(h, m);
        short header = F(h, act);
        short part0 = s(c0, c1, c2, c3);

        // Unit order is header, first index, registers, second index, matching q.
        out.writeShort(header);
        out.writeShort(backspaces);
        out.writeShort(part0);
        out.writeShort(textLength);
    }

    @Override
    public final int q() {
        return 4;
    }

    @Override
    public final BitSet t(Instruction act) {
        RegisterList seq = act.registers;
        int n = seq.entries.length;
        BitSet bs = new BitSet(n);
        for (int i = 0; i < n; i++) {
            Register m = seq.get(i);
            // One bit per unpadded entry, for the highest register that entry occupies.
            bs.set(i, J(m.getCategory() + m.reg - 1));
        }
        return bs;
    }

    @Override
    public final boolean x(Instruction action) {
        if (!(action instanceof MultiConstInstruction)) {
            return false;
        }
        MultiConstInstruction pa = (MultiConstInstruction) action;
        if (pa.constants.length != 2) {
            return false;
        }
        int bs = pa.getIndex(0);
        int tl = pa.getIndex(1);
        if (!K(bs) || !K(tl)) {
            return false;
        }
        if (!(pa.constants[0] instanceof MethodConstant)) {
            return false;
        }
        if (!(pa.constants[1] instanceof PrototypeConstant)) {
            return false;
        }
        // slotCount gives -1 when the registers do not fit five slots.
        return slotCount(pa.registers) >= 0;
    }

    @Override
    public final String v(Instruction act) {
        // Shows the padded list, so the second half of each two-slot register appears too.
        return G(padSequence(act.registers)) + ", " + act.constantString();
    }

    @Override
    public final String w(Instruction action) {
        return action.constantComment();
    }
}
