/*
 * Walks an SVG path token list with a cursor, turning relative coordinates into absolute points,
 * and rewrites a path so that elliptical arcs become runs of cubic bezier curves. getToken moves a
 * shared index. getScalar, getPoint, getAsControlPoint and getAsCurrentPoint all read through that
 * index and update the current and control points that later reads depend on. convertPathParser
 * drives this cursor one command at a time. It copies the tokens it has just consumed into a fresh
 * parser and replaces arc runs with the output of convertArcCommandsToBezier. Marker points and
 * angles are collected in two parallel lists.
 */
package com.solmeno.shape.svg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PathParser
{
    /**
     * Path tokens: single-letter commands followed by their numbers or expressions, read in order
     * through index.
     */
    private List<ExprOrNumber> tokens;

    /**
     * Command letter of the run being read. previousCommand holds the command before it, which
     * decides whether getReflectedControlPoint reflects.
     */
    private ExprOrNumber command;
    private ExprOrNumber previousCommand;
    /**
     * Absolute point where the current subpath began; Z returns to it.
     */
    private SvgPoint start;
    /**
     * Absolute end point of the last segment read; relative coordinates are added to it.
     */
    private SvgPoint current;
    /**
     * Last control point read, used when reflecting for smooth S and T segments.
     */
    private SvgPoint control;
    /**
     * Position of the last consumed token. It is -1 before any read, so the first getToken returns
     * token 0.
     */
    private int index;
    /**
     * Marker points and their angles, kept as parallel lists with one angle per point; an angle
     * may stay null until getMarkerAngles fills it.
     */
    private ArrayList<SvgPoint> points;
    private ArrayList<ExprOrNumber> angles;

    public List<ExprOrNumber> getTokens()
    {
        return tokens;
    }

    public ExprOrNumber getCommand()
    {
        return command;
    }

    public ExprOrNumber getPreviousCommand()
    {
        return previousCommand;
    }

    public SvgPoint getStart()
    {
        return start;
    }

    public SvgPoint getCurrent()
    {
        return current;
    }

    public SvgPoint getControl()
    {
        return control;
    }

    public int getIndex()
    {
        return index;
    }

    public ArrayList<SvgPoint> getPoints()
    {
        return points;
    }

    public ArrayList<ExprOrNumber> getAngles()
    {
        return angles;
    }

    public PathParser(final String path)
    {
        tokens = SvgUtil.toNumberArray(path);
        reset();
    }

    /**
     * Starts with an empty token list so convertPathParser can append copied and generated tokens
     * to it.
     */
    private PathParser()
    {
        tokens = new ArrayList<>();
        reset();
    }

    public void reset()
    {
        // Empty command strings keep isRelativeCommand false and stop getReflectedControlPoint
        // from reflecting before any command is read; all points start at the origin.
        index = -1;
        command = new ExprOrNumber("", null);
        previousCommand = new ExprOrNumber("", null);
        start = new SvgPoint(new ExprOrNumber(null, 0.0), new ExprOrNumber(null, 0.0));
        control = new SvgPoint(new ExprOrNumber(null, 0.0), new ExprOrNumber(null, 0.0));
        current = new SvgPoint(new ExprOrNumber(null, 0.0), new ExprOrNumber(null, 0.0));
        points = new ArrayList<>();
        angles = new ArrayList<>();
    }

    /**
     * True once the last token has been consumed: with 5 tokens, once index reaches 4. An empty
     * list counts as ended from the start, since -1 >= -1.
     */
    public boolean isEnd()
    {
        return this.index >= this.tokens.size() - 1;
    }
    
    /**
     * String.matches tests the whole expression, so only a token that is exactly a or A counts.
     */
    public boolean hasArcCommand()
    {
    	for(ExprOrNumber token : tokens)
    	{
    		if(token.getExpression().matches("(a|A)"))
    			return true;
    	}
    	return false;
    }

    /**
     * Applies the 2D rotation matrix by rad radians: (1,0) rotated by pi/2 gives (cos, sin) =
     * (0,1).
     */
    private static SvgPoint rotate(final ExprOrNumber x, final ExprOrNumber y, final ExprOrNumber rad)
    {
        final ExprOrNumber x1 = x.mult(ExprOrNumber.cos(rad)).minus(y.mult(ExprOrNumber.sin(rad)));
        final ExprOrNumber y1 = x.mult(ExprOrNumber.sin(rad)).plus(y.mult(ExprOrNumber.cos(rad)));
        return new SvgPoint(x1, y1);
    }

    /**
     * Copies the lastTokens tokens ending at index into newPath, oldest first: with index 5 and
     * lastTokens 3 it appends tokens 3, 4 and 5. Call it only after those tokens have been
     * consumed.
     */
    private void addLastTokensTo(final PathParser newPath, final int lastTokens)
    {
        for (int i = lastTokens; i > 0; i--)
        {
            newPath.tokens.add(this.getTokens().get(this.index - i + 1));
        }
    }

    // Builds a copy of this path with arc commands replaced by cubic bezier commands.
    public PathParser convertPathParser()
    {
        final PathParser newPath = new PathParser();
        SvgPoint p, cntrl;

        final ExprOrNumber one = new ExprOrNumber(null, 1.0);
        // Rewinds the cursor so conversion starts at token 0 whatever an earlier pass left behind.
        // The reset at the end rewinds it again and drops any markers collected along the way.
        this.reset();

        while (!this.isEnd())
        {
            this.nextCommand();
            final ExprOrNumber command = this.getCommand();
            ExprOrNumber x1, y1, x2, y2, rx, ry, angle, largeArcFlag, sweepFlag;
            if (command.getExpression().matches("(m|M)"))
            {
                // M x y has just been consumed as three tokens. Storing start lets a later Z
                // return here, and any further pairs are copied two at a time.
                p = this.getAsCurrentPoint();
                this.setStart(this.getCurrent());
                this.addLastTokensTo(newPath, 3);
                while (!this.isCommandOrEnd())
                {
                    p = this.getAsCurrentPoint();
                    this.addLastTokensTo(newPath, 2);
                }
            }
            else if (command.getExpression().matches("(l|L)"))
            {
                // Only the command letter is copied first. Each pair is copied right after
                // getAsCurrentPoint reads it, so current stays in step for the next relative pair.
                this.addLastTokensTo(newPath, 1);
                while (!this.isCommandOrEnd())
                {
                    p = this.getAsCurrentPoint();
                    this.addLastTokensTo(newPath, 2);
                }
            }
            else if (command.getExpression().matches("(h|H)"))
            {
                this.addLastTokensTo(newPath, 1);
                while (!this.isCommandOrEnd())
                {
                    // A horizontal step keeps y. For relative h the scalar is added to the current
                    // x, for H it is added to zero: with current (10,5), h 3 gives (13,5) and H 3
                    // gives (3,5).
                    final SvgPoint newP = new SvgPoint((this.isRelativeCommand() ? this.getCurrent().getX().mult(one) : new ExprOrNumber(null, 0.0)).plus(this.getScalar()), this.getCurrent().getY().mult(one));
                    this.setCurrent(newP);
                    this.addLastTokensTo(newPath, 1);
                }
            }
            else if (command.getExpression().matches("(v|V)"))
            {
                this.addLastTokensTo(newPath, 1);
                while (!this.isCommandOrEnd())
                {
                    // Same as H but on the y axis. The step is also recorded as a marker from the
                    // old current point, so addMarker has to run before setCurrent.
                    final SvgPoint newP = new SvgPoint(this.getCurrent().getX().mult(one), (this.isRelativeCommand() ? this.getCurrent().getY().mult(one) : new ExprOrNumber(null, 0.0)).plus(this.getScalar()));
                    this.addMarker(newP, this.getCurrent(), null);
                    this.setCurrent(newP);
                    this.addLastTokensTo(newPath, 1);
                }
            }
            else if (command.getExpression().matches("(c|C)"))
            {
                this.addLastTokensTo(newPath, 1);
                while (!this.isCommandOrEnd())
                {
                    // Reads the first control point, the second control point and the end point,
                    // six tokens in all; only the second control point is kept for later
                    // reflection.
                    this.getPoint();
                    this.getAsControlPoint();
                    p = this.getAsCurrentPoint();
                    this.addLastTokensTo(newPath, 6);
                }
            }
            else if (command.getExpression().matches("(s|S)"))
            {
                // Straight after an arc there is no handle to reflect, so the first segment is
                // written as a C whose first control point is the current point.
                boolean afterArc = previousCommand.getExpression().matches("(a|A)");
                this.addLastTokensTo(newPath, 1);
                while (!this.isCommandOrEnd())
                {
                    // The reflection must be taken before getAsControlPoint overwrites control.
                    final SvgPoint from = this.getReflectedControlPoint();
                    cntrl = this.getAsControlPoint();
                    p = this.getAsCurrentPoint();
                    if (afterArc)
                    {
                        // The S letter just copied is turned into C, followed by six absolute
                        // coordinates. The original S token is added back only if more pairs
                        // follow, so those pairs stay smooth segments.
                        newPath.tokens.set(newPath.tokens.size() - 1, new ExprOrNumber("C", null));
                        newPath.tokens.addAll(Arrays.asList(from.getX(), from.getY(), cntrl.getX(), cntrl.getY(), p.getX(), p.getY()));
                        if (!this.isCommandOrEnd()) newPath.tokens.add(command);
                        afterArc = false;
                    }
                    else this.addLastTokensTo(newPath, 4);
                }
            }
            else if (command.getExpression().matches("(Q|q)"))
            {
                this.addLastTokensTo(newPath, 1);
                while (!this.isCommandOrEnd())
                {
                    this.getAsControlPoint();
                    p = this.getAsCurrentPoint();
                    this.addLastTokensTo(newPath, 4);
                }
            }
            else if (command.getExpression().matches("(T|t)"))
            {
                this.addLastTokensTo(newPath, 1);
                while (!this.isCommandOrEnd())
                {
                    // The control point comes from reflection and is stored so the next T can
                    // reflect it in turn; only the end pair exists in the source and is copied.
                    cntrl = this.getReflectedControlPoint();
                    this.setControl(cntrl);
                    p = this.getAsCurrentPoint();
                    this.addLastTokensTo(newPath, 2);
                }
            }
            else if (command.getExpression().matches("(A|a)"))
            {
                // The A letter is not copied. Each arc is seven values (rx, ry, rotation,
                // large-arc flag, sweep flag, end x, end y) and is replaced by absolute C
                // commands.
                while (!this.isCommandOrEnd())
                {
                    // The arc starts at the current point as it was before getAsCurrentPoint moves
                    // it to the end.
                    final SvgPoint curr = this.getCurrent();
                    x1 = curr.getX();
                    y1 = curr.getY();
                    rx = this.getScalar();
                    ry = this.getScalar();
                    angle = this.getScalar();
                    largeArcFlag = this.getScalar();
                    sweepFlag = this.getScalar();
                    p = this.getAsCurrentPoint();
                    x2 = p.getX();
                    y2 = p.getY();

                    final List<ExprOrNumber> bezierCommands = PathParser.convertArcCommandsToBezier(x1, y1, rx, ry, angle, largeArcFlag, sweepFlag, x2, y2, null);
                    // Inserts a C before each block of six coordinates. Each insertion lengthens
                    // the list, so stepping by seven lands on the next block: with 12 coordinates,
                    // C goes in at 0 and 7, giving 14 tokens.
                    for (int j = 0; j < bezierCommands.size(); j += 7)
                    {
                        bezierCommands.add(j, new ExprOrNumber("C", null));
                    }
                    newPath.tokens.addAll(bezierCommands);
                }
            }
            else if (command.getExpression().matches("(Z|z)"))
            {
                this.setCurrent(this.getStart());
                this.addLastTokensTo(newPath, 1);
            }
        }

        this.reset();
        return newPath;
    }

    /**
     * Converts one elliptical arc from (x1,y1) to (x2,y2) into cubic curves, returned flat with
     * six coordinates per curve: two control points and an end point, without the start. The
     * top-level call passes recursive as null. The splitting step calls itself with recursive
     * holding the new start angle, the final end angle and the centre, so these are not computed
     * again.
     */
    public static List<ExprOrNumber> convertArcCommandsToBezier(ExprOrNumber x1, ExprOrNumber y1, ExprOrNumber rx, ExprOrNumber ry, final ExprOrNumber angle, final ExprOrNumber largeArcFlag, final ExprOrNumber sweepFlag, ExprOrNumber x2, ExprOrNumber y2, final List<ExprOrNumber> recursive)
    {
        // 120 degrees in radians, the widest span a single curve covers; rad is the rotation angle
        // converted from degrees.
        final ExprOrNumber _120 = new ExprOrNumber(null, Math.PI * 120 / 180);
        final ExprOrNumber one = new ExprOrNumber(null, 1.0);
        final ExprOrNumber minusOne = new ExprOrNumber(null, -1.0);
        ExprOrNumber f1, f2, cx, cy;
        final ExprOrNumber rad = new ExprOrNumber(null, Math.PI / 180).mult(angle);
        List<ExprOrNumber> res = new ArrayList<>();
        // A zero radius draws a straight line, as SVG does: one curve with its handles on the ends.
        if (recursive == null && (rx.isNumber() && rx.getNumber() == 0 || ry.isNumber() && ry.getNumber() == 0))
        {
            return new ArrayList<>(Arrays.asList(x1, y1, x2, y2, x2, y2));
        }
        if (recursive == null)
        {
            // Rotates both end points by -rad into the ellipse's unrotated frame. x and y then
            // hold half the difference between the points on each axis.
            SvgPoint xy = PathParser.rotate(x1, y1, rad.mult(minusOne));
            x1 = xy.getX();
            y1 = xy.getY();
            xy = PathParser.rotate(x2, y2, rad.mult(minusOne));
            x2 = xy.getX();
            y2 = xy.getY();
            ExprOrNumber x = x1.minus(x2).divide(new ExprOrNumber(null, 2.0));
            ExprOrNumber y = y1.minus(y2).divide(new ExprOrNumber(null, 2.0));
            ExprOrNumber h = x.mult(x).divide(rx.mult(rx)).plus(y.mult(y).divide(ry.mult(ry)));
            // h above 1 means the radii are too small to join the points, so both are scaled by
            // sqrt(h). Example: ends (0,0) and (4,0) with rx = ry = 1 give x = -2, y = 0, h = 4,
            // and the radii become 2. A symbolic h is left unscaled.
            if (h.isNumber() && h.getNumber() > 1)
            {
                h = ExprOrNumber.sqrt(h);
                rx = h.mult(rx);
                ry = h.mult(ry);
            }
            final ExprOrNumber rx2 = rx.mult(rx);
            final ExprOrNumber ry2 = ry.mult(ry);

            // avoid dividing by zero
            if (x.getNumber() == 0 && y.getNumber() == 0)
            {
                x = new ExprOrNumber(null, 0.0000000001);
                y = new ExprOrNumber(null, 0.0000000001);
            }
            // k scales the offset from the chord midpoint to the centre. Example: ends (0,0) and
            // (2,0) with rx = ry = 1 give x = -1, y = 0 and a numerator of 1 - 0 - 1 = 0, so k = 0
            // and the centre is the midpoint (1,0).
            ExprOrNumber k = ExprOrNumber.sqrt(ExprOrNumber.abs(rx2.mult(ry2).minus(rx2.mult(y).mult(y)).minus(ry2.mult(x).mult(x)).divide(rx2.mult(y).mult(y).plus((ry2.mult(x).mult(x))))));

            // Equal flags pick the centre on the other side of the chord.
            if (largeArcFlag.equals(sweepFlag))
            {
                k = minusOne.mult(k);
            }

            cx = k.mult(rx).mult(y).divide(ry).plus(x1.plus(x2).divide(new ExprOrNumber(null, 2.0)));
            cy = k.mult(ry).mult(minusOne).mult(x).divide(rx).plus(y1.plus(y2).divide(new ExprOrNumber(null, 2.0)));

            // asin only spans -pi/2 to pi/2, so a point left of the centre takes pi minus that
            // value, and negative angles are then lifted into 0 to 2pi. In the example, start
            // (0,0) gives pi and end (2,0) gives 0.
            f1 = ExprOrNumber.asin(y1.minus(cy).divide(ry));
            f2 = ExprOrNumber.asin(y2.minus(cy).divide(ry));

            f1 = x1.getNumber() < cx.getNumber() ? (new ExprOrNumber(null, Math.PI)).minus(f1) : f1;
            f2 = x2.getNumber() < cx.getNumber() ? (new ExprOrNumber(null, Math.PI)).minus(f2) : f2;

            if (f1.getNumber() < 0)
            {
                f1 = (new ExprOrNumber(null, Math.PI * 2)).plus(f1);
            }
            if (f2.getNumber() < 0)
            {
                f2 = (new ExprOrNumber(null, Math.PI * 2)).plus(f2);
            }

            // Orders the angles to match the sweep by shifting one of them a full turn: sweep 1
            // needs f1 below f2, and sweep 0 needs f2 below f1. In the example, sweep 1 turns f1 =
            // pi into -pi, so df = pi.
            if (sweepFlag.equals(one) && f1.getNumber() > f2.getNumber())
            {
                f1 = f1.minus((new ExprOrNumber(null, Math.PI * 2)));
            }
            if (sweepFlag.equals(new ExprOrNumber(null, 0.0)) && f2.getNumber() > f1.getNumber())
            {
                f2 = f2.minus(new ExprOrNumber(null, Math.PI * 2));
            }
        }
        else
        {
            f1 = recursive.get(0);
            f2 = recursive.get(1);
            cx = recursive.get(2);
            cy = recursive.get(3);
        }

        ExprOrNumber df = f2.minus(f1);

        // split arcs wider than 120 degrees into several segments
        if (ExprOrNumber.abs(df).getNumber() > _120.getNumber())
        {
            // Keeps the old end as plain numbers before f2, x2 and y2 are reassigned to the split
            // point.
            final ExprOrNumber f2old = new ExprOrNumber(null, f2.getNumber());
            final ExprOrNumber x2old = new ExprOrNumber(null, x2.getNumber());
            final ExprOrNumber y2old = new ExprOrNumber(null, y2.getNumber());
            ExprOrNumber sign;
            // The cut goes forward when sweep is 1 and f2 lies above f1, and backward otherwise.
            if (sweepFlag.equals(one) && f2.getNumber() > f1.getNumber())
            {
                sign = one;
            }
            else
            {
                sign = minusOne;
            }
            f2 = f1.plus(_120.mult(sign));
            x2 = cx.plus(rx.mult(ExprOrNumber.cos(f2)));
            y2 = cy.plus(ry.mult(ExprOrNumber.sin(f2)));
            final List<ExprOrNumber> r = new ArrayList<>();
            r.add(f2);
            r.add(f2old);
            r.add(cx);
            r.add(cy);
            // The radii passed on are already scaled. The large-arc flag no longer matters here,
            // because the angles and centre arrive in recursive.
            res = PathParser.convertArcCommandsToBezier(x2, y2, rx, ry, angle, new ExprOrNumber(null, 0.0), sweepFlag, x2old, y2old, r);
        }

        // Recomputed because f2 may have moved to the split point.
        df = f2.minus(f1);
        final ExprOrNumber c1 = ExprOrNumber.cos(f1);
        final ExprOrNumber s1 = ExprOrNumber.sin(f1);
        final ExprOrNumber c2 = ExprOrNumber.cos(f2);
        final ExprOrNumber s2 = ExprOrNumber.sin(f2);
        // Cubic approximation of an arc: each handle is 4/3 · r · tan(df/4) long, along the
        // tangent at its end. For a quarter circle of radius 1, tan(pi/8) ≈ 0.414 gives handles of
        // about 0.552.
        final ExprOrNumber t = ExprOrNumber.tan(df.divide(new ExprOrNumber(null, 4.0)));
        final ExprOrNumber hx = (new ExprOrNumber(null, 4. / 3.0)).mult(rx).mult(t);
        final ExprOrNumber hy = (new ExprOrNumber(null, 4. / 3.0)).mult(ry).mult(t);
        final SvgPoint m1 = new SvgPoint(x1, y1);
        SvgPoint m2 = new SvgPoint(x1.plus(hx.mult(s1)), y1.minus(hy.mult(c1)));
        final SvgPoint m3 = new SvgPoint(x2.plus(hx.mult(s2)), y2.minus(hy.mult(c2)));
        final SvgPoint m4 = new SvgPoint(x2, y2);
        // Reflecting m2 through m1 (2·m1 − m2) places the first handle at (x1 − hx·s1, y1 +
        // hy·c1).
        m2 = new SvgPoint((new ExprOrNumber(null, 2.0)).mult(m1.getX()).minus(m2.getX()), m2.getY());
        m2 = new SvgPoint(m2.getX(), (new ExprOrNumber(null, 2.0)).mult(m1.getY()).minus(m2.getY()));

        // This curve's two handles and end come first, then the curves from the split, so the list
        // runs from start to end.
        if (recursive != null)
        {
            final List<ExprOrNumber> result = new ArrayList<>();
            result.add(m2.getX());
            result.add(m2.getY());
            result.add(m3.getX());
            result.add(m3.getY());
            result.add(m4.getX());
            result.add(m4.getY());
            result.addAll(res);
            return result;
        }
        else
        {
            final List<ExprOrNumber> result = new ArrayList<>();
            result.add(m2.getX());
            result.add(m2.getY());
            result.add(m3.getX());
            result.add(m3.getY());
            result.add(m4.getX());
            result.add(m4.getY());
            result.addAll(res);
            final List<ExprOrNumber> result2 = new ArrayList<>();
            // Only the top-level call rotates back by rad. Each coordinate pair is rotated once
            // for its x at the even index and again for its y at the odd index, so the list must
            // hold whole pairs, which six coordinates per curve ensure.
            for (int i = 0; i < result.size(); i++)
            {
                if (i % 2 == 1)
                {
                    result2.add(PathParser.rotate(result.get(i - 1), result.get(i), rad).getY());
                }
                else
                {
                    result2.add(PathParser.rotate(result.get(i), result.get(i + 1), rad).getX());
                }
            }
            return result2;
        }
    }

    public boolean isCommandOrEnd()
    {
        // Looks one token ahead without consuming it: true at the end, or when the next token is a
        // single ASCII letter. isEnd is checked first so index + 1 never runs past the list.
        return this.isEnd() || (tokens.get(index + 1).getExpression().length() == 1 && tokens.get(index + 1).getExpression().matches("^[A-Za-z]$"));
    }

    public boolean isRelativeCommand()
    {
        // Lower-case letters mark relative commands; the empty command left by reset is not
        // relative.
        return this.command.getExpression().matches("^(m|l|h|v|c|s|q|t|a|z)$");
    }

    public ExprOrNumber getToken()
    {
        // Past the end, ArrayList.get throws IndexOutOfBoundsException.
        index++; //Increase index and return the token
        return tokens.get(index);
    }

    public ExprOrNumber getScalar()
    {
        return this.getToken();
    }

    public void nextCommand()
    {
        // Saves the outgoing command first so smooth curves can tell what came before them.
        previousCommand = command;
        command = getToken();
    }

    public SvgPoint getPoint()
    {
        // Java evaluates arguments left to right, so the first token read is x and the second is
        // y.
        SvgPoint p = new SvgPoint(getScalar(), getScalar());
        return makeAbsolute(p);
    }

    public SvgPoint getAsControlPoint()
    {
        // Resolved against current before anything changes it, so a relative control point is
        // measured from the segment's start.
        final SvgPoint p = this.getPoint();
        this.control = p;
        return p;
    }

    public void setControl(final SvgPoint control)
    {
        this.control = control;
    }

    public SvgPoint getAsCurrentPoint()
    {
        final SvgPoint p = this.getPoint();
        this.current = p;
        return p;
    }

    public SvgPoint getReflectedControlPoint()
    {
        // When the preceding command was a curve, reflects control through current: current
        // (10,10) and control (8,6) give (12,14). After any other command the current point itself
        // is used. previousCommand is the command before this run, not the previous segment within
        // it.
        if (previousCommand.getExpression().toLowerCase().matches("(c|s|q|t)"))
        {
            final ExprOrNumber two = new ExprOrNumber(null, 2.0);
            return new SvgPoint(two.mult(current.getX()).minus(control.getX()), two.mult(current.getY()).minus(control.getY()));
        }
        else
        {
            return this.current;
        }
    }

    public SvgPoint makeAbsolute(SvgPoint p)
    {
        // Relative points are offset by current: current (10,5) plus relative (2,-1) gives (12,4).
        if (isRelativeCommand())
        {
            p = new SvgPoint(p.getX().plus(current.getX()), p.getY().plus(current.getY()));
        }
        return p;
    }

    public void addMarker(final SvgPoint p, final SvgPoint from, final SvgPoint priorTo)
    {
        // If priorTo is given and the newest stored angle is still null, fills that angle with the
        // angle from the newest point to priorTo. Then appends p with the angle from from to p, or
        // null when from is null.
        if (priorTo != null && angles.size() > 0 && angles.get(angles.size() - 1) == null)
        {
            angles.set(angles.size() - 1, (points.get(points.size() - 1)).angleTo(priorTo));
        }
        this.addMarkerAngle(p, from == null ? null : from.angleTo(p));
    }

    public void addMarkerAngle(final SvgPoint point, final ExprOrNumber angle)
    {
        this.points.add(point);
        this.angles.add(angle);
    }

    /**
     * Returns the same list as getPoints, not a copy.
     */
    public ArrayList<SvgPoint> getMarkerPoints()
    {
        return this.points;
    }

    public ArrayList<ExprOrNumber> getMarkerAngles()
    {
        // Fills each null angle in place with the nearest later non-null one: [null, a, null, b]
        // becomes [a, a, b, b]. A trailing null stays null.
        for (int i = 0; i < angles.size(); i++)
        {
            if (angles.get(i) == null)
            {
                for (int j = i + 1; j < angles.size(); j++)
                {
                    if (angles.get(j) != null)
                    {
                        angles.set(i, angles.get(j));
                        break;
                    }
                }
            }
        }
        return angles;
    }

    public void setStart(final SvgPoint start)
    {
        this.start = start;
    }

    public void setCurrent(final SvgPoint current)
    {
        this.current = current;
    }
}
