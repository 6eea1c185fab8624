package app.encoding;

import androidx.fragment.app.s_2;

import java.util.BitSet;

import constants.LiteralConstant;
import constants.LongConstant;
import instructions.ConstInstruction;
import instructions.Instruction;
import output.CodeOutput;
import registers.RegisterList;

/** Five-unit format with a single register and a 64-bit literal. */
public final class LongLiteralCodec extends s_2 {

    public static final LongLiteralCodec INSTANCE = new LongLiteralCodec();

    @Override
    public final void M(CodeOutput out, Instruction act) {
        RegisterList seq = act.registers;
        long cp = ((LongConstant) ((ConstInstruction) act).constant).value;
        int c0 = seq.get(0).reg;

        // The only register is carried in the header unit.
        int h = c0;

        short header = F(h, act);
        // The literal is written low half first: 0x0123456789ABCDEF gives units 0xCDEF, 0x89AB,
        // 0x4567, 0x0123.
        short l0 = (short) cp;
        short l1 = (short) (cp >> 16);
        short l2 = (short) (cp >> 32);
        short l3 = (short) (cp >> 48);

        out.writeShort(header);
        out.writeShort(l0);
        out.writeShort(l1);
        out.writeShort(l2);
        out.writeShort(l3);
    }

    @Override
    public final BitSet t(Instruction act) {
        BitSet bs = new BitSet(1);
        bs.set(0, I(act.registers.get(0).reg));
        return bs;
    }

    @Override
    public final int q() {
        // One header unit plus four literal units.
        return 5;
    }

    @Override
    public final boolean x(Instruction action) {
        RegisterList seq = action.registers;
        if (!(action instanceof ConstInstruction) || seq.entries.length != 1 || !I(seq.get(0).reg)) {
            return false;
        }
        // Only a LongConstant qualifies, which the cast in M relies on.
        return ((ConstInstruction) action).constant instanceof LongConstant;
    }

    @Override
    public final String v(Instruction act) {
        RegisterList seq = act.registers;
        LiteralConstant arg = (LiteralConstant) ((ConstInstruction) act).constant;
        return seq.get(0).regString() + ", " + A(arg);
    }

    @Override
    public final String w(Instruction action) {
        LiteralConstant arg = (LiteralConstant) ((ConstInstruction) action).constant;
        return z(arg, 64);
    }
}
