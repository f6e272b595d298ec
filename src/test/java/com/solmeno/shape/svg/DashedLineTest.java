package com.solmeno.shape.svg;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

public class DashedLineTest {

    @Test
    public void carriesTheRemainderOfADashIntoTheNextSegment() throws Exception {
        Ctx ctx = new Ctx();
        // Dashes of 5 alternate with gaps of 3.
        ctx.setDasharray("5,3");
        StringWriter w = new StringWriter();
        DashedLine dashes = new DashedLine();

        // A segment of 2 draws part of the first dash and leaves 3 of it.
        dashes.lineTo(w, ctx, new Double[] {0d, 0d}, new Double[] {2d, 0d});
        // Index 0 is the first dash, and the remainder is what is left of the current entry.
        assertEquals(Integer.valueOf(0), ctx.getDashinfoIndex());
        assertEquals(3d, ctx.getDashinfoRemainder(), 1e-9);

        // The next segment goes on without a moveTo, finishes the dash at 5 and ends 1 into the gap.
        dashes.lineTo(w, ctx, new Double[] {2d, 0d}, new Double[] {6d, 0d});
        // The moveTo at 5 starts the gap, so the dash does not run on.
        assertEquals("ctx.moveTo(0E0,0E0);\nctx.lineTo(2E0,0E0);\nctx.lineTo(5E0,0E0);\nctx.moveTo(5E0,0E0);\n",
                w.toString());
        // Index 1 is the gap of 3, and 2 of it is left after the 1 already walked.
        assertEquals(Integer.valueOf(1), ctx.getDashinfoIndex());
        assertEquals(2d, ctx.getDashinfoRemainder(), 1e-9);
    }
}
