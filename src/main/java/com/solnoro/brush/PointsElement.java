/*
 * Base for shapes defined by a list of points, kept as an array plus a count. x, y, width and
 * height are derived from the points' minimum and maximum. Parsing reads the "points" attribute as
 * whitespace-separated "x,y" pairs, and export writes them back rounded to whole numbers.
 * Translating moves every point and then recomputes the box through invalidateCache.
 */
package com.solnoro.brush;

import android.graphics.PointF;

import com.solnoro.util.Logger;
import com.solnoro.util.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class PointsElement extends BaseElement
{
    /**
     * Only the first pointCount entries are read anywhere in this class.
     */
    private PointF[] points;
    private int pointCount;

    /**
     * Stores the points and computes their bounding box in one pass, e.g. (0,0), (10,5), (4,-2)
     * give x 0, y -2, width 10, height 7. parseAttributes calls this only with at least one point.
     */
    private void setPointList(List<PointF> pointList)
    {
        allocatePoints(pointList.size());

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        int index = 0;
        for (PointF pf : pointList)
        {
            // Each PointF from the list is stored by reference, so later translation changes the
            // caller's objects.
            getPoints()[index] = pf;
            if (minX > points[index].x)
            {
                minX = points[index].x;
            }

            if (minY > points[index].y)
            {
                minY = points[index].y;
            }

            if (maxX < points[index].x)
            {
                maxX = points[index].x;
            }

            if (maxY < points[index].y)
            {
                maxY = points[index].y;
            }
            index++;
        }

        pointCount = pointList.size();
        //Update bounds
        setX(minX);
        setY(minY);
        setWidth(maxX - minX);
        setHeight(maxY - minY);
        updateCenter();
    }

    private void allocatePoints(int count)
    {
        // Sets the count as well as the array; setPointList later assigns the same size again.
        pointCount = count;
        points = new PointF[count];
    }

    public int getPointCount()
    {
        return pointCount;
    }

    public PointF[] getPoints() {
        return points;
    }

    public PointsElement()
    {

    }

    @Override
    public Map<String, String> getExtraAttributes() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pointCount; i++)
        {
            PointF p = getPoints()[i];

            // %.0f rounds each coordinate, e.g. (3.6, 2.4) becomes "4,2 ", and each pair ends with
            // a space.
            builder.append(String.format(Locale.US, "%.0f,%.0f ", p.x, p.y));
        }

        // "points" is added first, so a parent key of the same name would replace it.
        Map<String, String> attributes = new HashMap<>(1);
        attributes.put("points", builder.toString());

        attributes.putAll(super.getExtraAttributes());
        return attributes;
    }

    @Override
    public void parseAttributes(Attributes attributes)
    {
        /* parse style attribute first */
        super.parseAttributes(attributes);

        /* Rectangle carries no point list */
        if (getClass().equals(Rectangle.class))
        {
            return;
        }

        /* parse points */
        String points = attributes.getValue("", "points");

        /* points are given as "x1,y1 x2,y2 ..." */
        if (null == points || points.trim().isEmpty())
        {
            return;
        }

        List<PointF> pointList = new ArrayList<>();
        // The tokenizer splits only on whitespace, so "1,2 3,4" gives the tokens "1,2" and "3,4".
        StringTokenizer st = new StringTokenizer(points);

        while (st.hasMoreTokens())
        {
            String currentToken = st.nextToken().trim();
            String[] posStr = currentToken.split(",");
            /* invalid data */
            if (posStr.length < 2)
            {
                // One malformed token ends the parse with no points applied, so the element keeps
                // whatever points it had before.
                return;
            }

            pointList.add(new PointF(NumberParser.parseInt(posStr[0]), NumberParser.parseInt(posStr[1])));
        }

        setPointList(pointList);
    }

    /**
     * Keeps the caller's array by reference and counts its full length.
     */
    public void setPoints(PointF[] points) {
        this.points = points;
        pointCount = points.length;
        invalidateCache();
    }

    @Override
    public void translate(PointF offset)
    {
        // x and y are shifted directly because invalidateCache recomputes them only when there is
        // at least one point.
        x += offset.x;
        y += offset.y;

        Logger.debug("robin", "move vertex");
        for (int i = 0; i < pointCount; i++)
        {
            points[i].x += offset.x;
            points[i].y += offset.y;
        }
        invalidateCache();
    }

    @Override
    public void invalidateCache()
    {
        //Recompute position and size from the points
        if (pointCount > 0)
        {
            // Seeding from the first point means no sentinel values are needed.
            float minX = points[0].x, minY = points[0].y;
            float maxX = points[0].x, maxY = points[0].y;
            for (int i = 0; i < pointCount; i++)
            {
                if (minX > points[i].x)
                {
                    minX = points[i].x;
                }

                if (minY > points[i].y)
                {
                    minY = points[i].y;
                }

                if (maxX < points[i].x)
                {
                    maxX = points[i].x;
                }

                if (maxY < points[i].y)
                {
                    maxY = points[i].y;
                }
            }

            x = minX;
            y = minY;
            width = maxX - minX;
            height = maxY - minY;
            // With zero points the box and centre are left as they were.
            updateCenter();
        }
    }

}
