package app.encoding;

import androidx.fragment.app.s_2;

import constants.MethodConstant;
import constants.PrototypeConstant;
import instructions.Instruction;
import instructions.MultiConstInstruction;
import output.CodeOutput;
import registers.RegisterList;

/** Four-unit format with two constant indices and a register sequence given by its first register and word count. */
public final class PairArgCodec extends s_2 {

    public static final PairArgCodec INSTANCE = new PairArgCodec();

    @Override
    public final void M(CodeOutput out, Instruction act) {
        MultiConstInstruction pr = (MultiConstInstruction) act;
        short backspaces = (short) pr.getIndex(0);
        short textLength = (short) pr.getIndex(1);
        RegisterList seq = act.registers;
        // With no registers the register unit is written as 0.
        short c0 = (short) ((seq.entries.length > 0) ? seq.get(0).reg : 0);

        // The header carries the word count, not the entry count.
        short header = F(seq.getWordCount(), act);

        out.writeShort(header);
        out.writeShort(backspaces);
        out.writeShort(c0);
        out.writeShort(textLength);
    }

    @Override
    public final int q() {
        return 4;
    }

    @Override
    public final boolean x(Instruction action) {
        if (!(action instanceof MultiConstInstruction)) {
            return false;
        }
        MultiConstInstruction pa = (MultiConstInstruction) action;
        int count = pa.getIndex(0);
        int len = pa.getIndex(1);
        if (!K(count) || !K(len)) {
            return false;
        }
        if (!(pa.constants[0] instanceof MethodConstant)) {
            return false;
        }
        if (!(pa.constants[1] instanceof PrototypeConstant)) {
            return false;
        }
        RegisterList seq = pa.registers;
        int n = seq.entries.length;
        // An empty register list is accepted without the range checks below.
        if (n == 0) {
            return true;
        }
        // The word count, the entry count and the first register number each have to pass their
        // own range check.
        return I(seq.getWordCount()) && K(n) && K(seq.get(0).reg) && y(seq);
    }

    @Override
    public final String v(Instruction act) {
        return H(act.registers) + ", " + act.constantString();
    }

    @Override
    public final String w(Instruction action) {
        return action.constantComment();
    }
}
