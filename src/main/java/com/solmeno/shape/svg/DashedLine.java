/*
 * Breaks straight lines, quadratic curves and cubic curves into dashes and gaps, and sends only
 * the dash pieces to a Ctx. The dash position is carried from one call to the next in the
 * context's dash index and remainder. Each public drawing method measures its segment: Euclidean
 * distance for lines, or arc length for curves, found by quadrature of the derivative's length. It
 * then either emits the whole segment or cuts it where the current dasharray entry runs out and
 * recurses on the rest. Curves are cut at the parameter found by a few Newton steps on the arc
 * length, and the control points are then split at that parameter. Even dasharray indexes are
 * drawn and odd ones are skipped, so calls for one path are meant to come in order, each starting
 * where the previous one ended.
 */
package com.solmeno.shape.svg;

import java.io.IOException;
import java.io.Writer;

/**
 * Its only fields are static constant tables; the dash progress between calls lives in the Ctx
 * passed to each public method, not in this object.
 */
public class DashedLine {
    /**
     * Largest quadrature point count accepted; the last table row, index 24, holds 24 entries, so
     * clamping to this keeps every row lookup in range.
     */
    private static final int MAX_POINTS = 24;

    /**
     * Quadrature nodes on the interval [-1, 1], indexed by point count: row n holds n nodes, and
     * rows 0 and 1 are empty because the distance methods reject counts below 2. Each entry pairs,
     * position by position, with the entry at the same place in WEIGHT.
     */
    private static final Double[][] ABSCISSA = {
            { },
            { },
            { -0.5773502691896257,0.5773502691896257 },
            { 0.0,-0.7745966692414834,0.7745966692414834 },
            { -0.33998104358485626,0.33998104358485626,-0.8611363115940526,0.8611363115940526 },
            { 0.0,-0.5384693101056831,0.5384693101056831,-0.906179845938664,0.906179845938664 },
            { 0.6612093864662645,-0.6612093864662645,-0.2386191860831969,0.2386191860831969,-0.932469514203152,0.932469514203152 },
            { 0.0,0.4058451513773972,-0.4058451513773972,-0.7415311855993945,0.7415311855993945,-0.9491079123427585,0.9491079123427585 },
            { -0.1834346424956498,0.1834346424956498,-0.525532409916329,0.525532409916329,-0.7966664774136267,0.7966664774136267,-0.9602898564975363,0.9602898564975363 },
            { 0.0,-0.8360311073266358,0.8360311073266358,-0.9681602395076261,0.9681602395076261,-0.3242534234038089,0.3242534234038089,-0.6133714327005904,0.6133714327005904 },
            { -0.14887433898163122,0.14887433898163122,-0.4333953941292472,0.4333953941292472,-0.6794095682990244,0.6794095682990244,-0.8650633666889845,0.8650633666889845,-0.9739065285171717,0.9739065285171717 },
            { 0.0,-0.26954315595234496,0.26954315595234496,-0.5190961292068118,0.5190961292068118,-0.7301520055740494,0.7301520055740494,-0.8870625997680953,0.8870625997680953,-0.978228658146057,0.978228658146057 },
            { -0.1252334085114689,0.1252334085114689,-0.3678314989981802,0.3678314989981802,-0.5873179542866175,0.5873179542866175,-0.7699026741943047,0.7699026741943047,-0.9041172563704749,0.9041172563704749,-0.9815606342467192,0.9815606342467192 },
            { 0.0,-0.2304583159551348,0.2304583159551348,-0.44849275103644687,0.44849275103644687,-0.6423493394403402,0.6423493394403402,-0.8015780907333099,0.8015780907333099,-0.9175983992229779,0.9175983992229779,-0.9841830547185881,0.9841830547185881 },
            { -0.10805494870734367,0.10805494870734367,-0.31911236892788974,0.31911236892788974,-0.5152486363581541,0.5152486363581541,-0.6872929048116855,0.6872929048116855,-0.827201315069765,0.827201315069765,-0.9284348836635735,0.9284348836635735,-0.9862838086968123,0.9862838086968123 },
            { 0.0,-0.20119409399743451,0.20119409399743451,-0.3941513470775634,0.3941513470775634,-0.5709721726085388,0.5709721726085388,-0.7244177313601701,0.7244177313601701,-0.8482065834104272,0.8482065834104272,-0.937273392400706,0.937273392400706,-0.9879925180204854,0.9879925180204854 },
            { -0.09501250983763744,0.09501250983763744,-0.2816035507792589,0.2816035507792589,-0.45801677765722737,0.45801677765722737,-0.6178762444026438,0.6178762444026438,-0.755404408355003,0.755404408355003,-0.8656312023878318,0.8656312023878318,-0.9445750230732326,0.9445750230732326,-0.9894009349916499,0.9894009349916499 },
            { 0.0,-0.17848418149584785,0.17848418149584785,-0.3512317634538763,0.3512317634538763,-0.5126905370864769,0.5126905370864769,-0.6576711592166907,0.6576711592166907,-0.7815140038968014,0.7815140038968014,-0.8802391537269859,0.8802391537269859,-0.9506755217687678,0.9506755217687678,-0.9905754753144174,0.9905754753144174 },
            { -0.0847750130417353,0.0847750130417353,-0.2518862256915055,0.2518862256915055,-0.41175116146284263,0.41175116146284263,-0.5597708310739475,0.5597708310739475,-0.6916870430603532,0.6916870430603532,-0.8037049589725231,0.8037049589725231,-0.8926024664975557,0.8926024664975557,-0.9558239495713977,0.9558239495713977,-0.9915651684209309,0.9915651684209309 },
            { 0.0,-0.16035864564022537,0.16035864564022537,-0.31656409996362983,0.31656409996362983,-0.46457074137596094,0.46457074137596094,-0.600545304661681,0.600545304661681,-0.7209661773352294,0.7209661773352294,-0.8227146565371428,0.8227146565371428,-0.9031559036148179,0.9031559036148179,-0.96020815213483,0.96020815213483,-0.9924068438435844,0.9924068438435844 },
            { -0.07652652113349734,0.07652652113349734,-0.22778585114164507,0.22778585114164507,-0.37370608871541955,0.37370608871541955,-0.5108670019508271,0.5108670019508271,-0.636053680726515,0.636053680726515,-0.7463319064601508,0.7463319064601508,-0.8391169718222188,0.8391169718222188,-0.912234428251326,0.912234428251326,-0.9639719272779138,0.9639719272779138,-0.9931285991850949,0.9931285991850949 },
            { 0.0,-0.1455618541608951,0.1455618541608951,-0.2880213168024011,0.2880213168024011,-0.4243421202074388,0.4243421202074388,-0.5516188358872198,0.5516188358872198,-0.6671388041974123,0.6671388041974123,-0.7684399634756779,0.7684399634756779,-0.8533633645833173,0.8533633645833173,-0.9200993341504008,0.9200993341504008,-0.9672268385663063,0.9672268385663063,-0.9937521706203895,0.9937521706203895 },
            { -0.06973927331972223,0.06973927331972223,-0.20786042668822127,0.20786042668822127,-0.34193582089208424,0.34193582089208424,-0.469355837986757,0.469355837986757,-0.5876404035069116,0.5876404035069116,-0.6944872631866827,0.6944872631866827,-0.7878168059792081,0.7878168059792081,-0.8658125777203002,0.8658125777203002,-0.926956772187174,0.926956772187174,-0.9700604978354287,0.9700604978354287,-0.9942945854823992,0.9942945854823992 },
            { 0.0,-0.1332568242984661,0.1332568242984661,-0.26413568097034495,0.26413568097034495,-0.3903010380302908,0.3903010380302908,-0.5095014778460075,0.5095014778460075,-0.6196098757636461,0.6196098757636461,-0.7186613631319502,0.7186613631319502,-0.8048884016188399,0.8048884016188399,-0.8767523582704416,0.8767523582704416,-0.9329710868260161,0.9329710868260161,-0.9725424712181152,0.9725424712181152,-0.9947693349975522,0.9947693349975522 },
            { -0.06405689286260563,0.06405689286260563,-0.1911188674736163,0.1911188674736163,-0.3150426796961634,0.3150426796961634,-0.4337935076260451,0.4337935076260451,-0.5454214713888396,0.5454214713888396,-0.6480936519369755,0.6480936519369755,-0.7401241915785544,0.7401241915785544,-0.820001985973903,0.820001985973903,-0.8864155270044011,0.8864155270044011,-0.9382745520027328,0.9382745520027328,-0.9747285559713095,0.9747285559713095,-0.9951872199970213,0.9951872199970213 }
    };
    /**
     * Weights matching ABSCISSA entry for entry; rows 2 and 12 each add up to 2, the length of
     * [-1, 1] (row 2 is 1.0 and 1.0), which is why a constant speed integrates to speed times
     * interval width after the half-width scale.
     */
    private static final Double[][] WEIGHT = {
            { },
            { } ,
            { 1.0,1.0 },
            { 0.8888888888888888,0.5555555555555556,0.5555555555555556 },
            { 0.6521451548625461,0.6521451548625461,0.34785484513745385,0.34785484513745385 },
            { 0.5688888888888889,0.47862867049936647,0.47862867049936647,0.23692688505618908,0.23692688505618908 },
            { 0.3607615730481386,0.3607615730481386,0.46791393457269104,0.46791393457269104,0.17132449237917036,0.17132449237917036 },
            { 0.4179591836734694,0.3818300505051189,0.3818300505051189,0.27970539148927664,0.27970539148927664,0.1294849661688697,0.1294849661688697 },
            { 0.362683783378362,0.362683783378362,0.31370664587788727,0.31370664587788727,0.22238103445337448,0.22238103445337448,0.10122853629037626,0.10122853629037626 },
            { 0.3302393550012598,0.1806481606948574,0.1806481606948574,0.08127438836157441,0.08127438836157441,0.31234707704000286,0.31234707704000286,0.26061069640293544,0.26061069640293544 },
            { 0.29552422471475287,0.29552422471475287,0.26926671930999635,0.26926671930999635,0.21908636251598204,0.21908636251598204,0.1494513491505806,0.1494513491505806,0.06667134430868814,0.06667134430868814 },
            { 0.2729250867779006,0.26280454451024665,0.26280454451024665,0.23319376459199048,0.23319376459199048,0.18629021092773426,0.18629021092773426,0.1255803694649046,0.1255803694649046,0.05566856711617366,0.05566856711617366 },
            { 0.24914704581340277,0.24914704581340277,0.2334925365383548,0.2334925365383548,0.20316742672306592,0.20316742672306592,0.16007832854334622,0.16007832854334622,0.10693932599531843,0.10693932599531843,0.04717533638651183,0.04717533638651183 },
            { 0.2325515532308739,0.22628318026289723,0.22628318026289723,0.2078160475368885,0.2078160475368885,0.17814598076194574,0.17814598076194574,0.13887351021978725,0.13887351021978725,0.09212149983772845,0.09212149983772845,0.04048400476531588,0.04048400476531588 },
            { 0.2152638534631578,0.2152638534631578,0.2051984637212956,0.2051984637212956,0.18553839747793782,0.18553839747793782,0.15720316715819355,0.15720316715819355,0.12151857068790319,0.12151857068790319,0.08015808715976021,0.08015808715976021,0.03511946033175186,0.03511946033175186 },
            { 0.2025782419255613,0.19843148532711158,0.19843148532711158,0.1861610000155622,0.1861610000155622,0.16626920581699392,0.16626920581699392,0.13957067792615432,0.13957067792615432,0.10715922046717194,0.10715922046717194,0.07036604748810812,0.07036604748810812,0.03075324199611727,0.03075324199611727 },
            { 0.1894506104550685,0.1894506104550685,0.18260341504492358,0.18260341504492358,0.16915651939500254,0.16915651939500254,0.14959598881657674,0.14959598881657674,0.12462897125553388,0.12462897125553388,0.09515851168249279,0.09515851168249279,0.062253523938647894,0.062253523938647894,0.027152459411754096,0.027152459411754096 },
            { 0.17944647035620653,0.17656270536699264,0.17656270536699264,0.16800410215645004,0.16800410215645004,0.15404576107681028,0.15404576107681028,0.13513636846852548,0.13513636846852548,0.11188384719340397,0.11188384719340397,0.08503614831717918,0.08503614831717918,0.0554595293739872,0.0554595293739872,0.02414830286854793,0.02414830286854793 },
            { 0.1691423829631436,0.1691423829631436,0.16427648374583273,0.16427648374583273,0.15468467512626524,0.15468467512626524,0.14064291467065065,0.14064291467065065,0.12255520671147846,0.12255520671147846,0.10094204410628717,0.10094204410628717,0.07642573025488905,0.07642573025488905,0.0497145488949698,0.0497145488949698,0.02161601352648331,0.02161601352648331 },
            { 0.1610544498487837,0.15896884339395434,0.15896884339395434,0.15276604206585967,0.15276604206585967,0.1426067021736066,0.1426067021736066,0.12875396253933621,0.12875396253933621,0.11156664554733399,0.11156664554733399,0.09149002162245,0.09149002162245,0.06904454273764123,0.06904454273764123,0.0448142267656996,0.0448142267656996,0.019461788229726478,0.019461788229726478 },
            { 0.15275338713072584,0.15275338713072584,0.14917298647260374,0.14917298647260374,0.14209610931838204,0.14209610931838204,0.13168863844917664,0.13168863844917664,0.11819453196151841,0.11819453196151841,0.10193011981724044,0.10193011981724044,0.08327674157670475,0.08327674157670475,0.06267204833410907,0.06267204833410907,0.04060142980038694,0.04060142980038694,0.017614007139152118,0.017614007139152118 },
            { 0.14608113364969041,0.14452440398997005,0.14452440398997005,0.13988739479107315,0.13988739479107315,0.13226893863333747,0.13226893863333747,0.12183141605372853,0.12183141605372853,0.10879729916714838,0.10879729916714838,0.09344442345603386,0.09344442345603386,0.0761001136283793,0.0761001136283793,0.057134425426857205,0.057134425426857205,0.036953789770852494,0.036953789770852494,0.016017228257774335,0.016017228257774335 },
            { 0.13925187285563198,0.13925187285563198,0.13654149834601517,0.13654149834601517,0.13117350478706238,0.13117350478706238,0.12325237681051242,0.12325237681051242,0.11293229608053922,0.11293229608053922,0.10041414444288096,0.10041414444288096,0.08594160621706773,0.08594160621706773,0.06979646842452049,0.06979646842452049,0.052293335152683286,0.052293335152683286,0.03377490158481415,0.03377490158481415,0.0146279952982722,0.0146279952982722 },
            { 0.13365457218610619,0.1324620394046966,0.1324620394046966,0.12890572218808216,0.12890572218808216,0.12304908430672953,0.12304908430672953,0.11499664022241136,0.11499664022241136,0.10489209146454141,0.10489209146454141,0.09291576606003515,0.09291576606003515,0.07928141177671895,0.07928141177671895,0.06423242140852585,0.06423242140852585,0.04803767173108467,0.04803767173108467,0.030988005856979445,0.030988005856979445,0.013411859487141771,0.013411859487141771 },
            { 0.12793819534675216,0.12793819534675216,0.1258374563468283,0.1258374563468283,0.12167047292780339,0.12167047292780339,0.1155056680537256,0.1155056680537256,0.10744427011596563,0.10744427011596563,0.09761865210411388,0.09761865210411388,0.08619016153195327,0.08619016153195327,0.0733464814110803,0.0733464814110803,0.05929858491543678,0.05929858491543678,0.04427743881741981,0.04427743881741981,0.028531388628933663,0.028531388628933663,0.0123412297999872,0.0123412297999872 }
    };

    /**
     * Derivative at t of one coordinate of the quadratic curve with control values p1, p2, p3:
     * 2(1-t)(p2-p1) + 2t(p3-p2) rearranged as a linear function of t. For p1=0, p2=1, p3=2 the t
     * term cancels and the result is 2 for every t.
     */
    private Double __base2(Double t, Double p1, Double p2, Double p3) {
        return t * (2.0d * p1 - 4.0d * p2 + 2.0d * p3) - 2.0d * p1 + 2.0d * p2;
    }

    /**
     * Derivative at t of one coordinate of the cubic curve p1..p4: 3(1-t)^2(p2-p1) +
     * 6t(1-t)(p3-p2) + 3t^2(p4-p3), expanded into a quadratic in t and evaluated in nested form.
     */
    private Double __base3(Double t, Double p1, Double p2, Double p3, Double p4) {
        // t1 is the t^2 coefficient, t2 folds in the t coefficient, and the return adds the
        // constant; for p = 0, 1, 2, 3 both t1 and t2 come out 0 and the result is 3 for every t.
        Double t1 = -3.0d * p1 + 9.0d * p2 - 9.0d * p3 + 3.0d * p4;
        Double t2 = t * t1 + 6.0d * p1 - 12.0d * p2 + 6.0d * p3;
        return t * t2 - 3.0d * p1 + 3.0d * p2;
    }

    /**
     * Approximates the arc length of the cubic curve between parameters _a and _b by integrating
     * the speed |B'(t)| with an _n-point rule from the tables; points are two-element {x, y}
     * arrays.
     */
    private Double cubicBezierDistance(Double[] start, Double[] control1, Double[] control2, Double[] end, Double _a, Double _b, int _n)
    {
        // Rejects NaN limits with IllegalArgumentException; a null limit would already fail with
        // NullPointerException when it is unboxed for this check.
        if (Double.isNaN(_a) || Double.isNaN(_b)) {
            throw new IllegalArgumentException(String.format("%s or %s is not a number.", _a, _b));
        }
        // The interval must be increasing and non-empty; the Newton methods call this with limits
        // 0 and their current estimate, and they keep that estimate above 0.
        if (_a >= _b) {
            throw new IllegalArgumentException("_a is greater or equal to _b");
        }
        // Counts below 2 are rejected because rows 0 and 1 hold no nodes.
        if (Double.isNaN(_n) || _n < 2) {
            throw new IllegalArgumentException("_n is not a number or _n is less than 2");
        }
        int n = Math.max(_n, 2);
        // A request above MAX_POINTS quietly uses the 24-point row instead of indexing past the
        // tables.
        n = Math.min(n, MAX_POINTS);
        Double sum = 0.0d;
        if (_a.equals(-1.0d) && _b.equals(1.0d)) {
                for (int i = 0; i < n; i++) {
                    Double t = ABSCISSA[n][i] * WEIGHT[n][i];
                    Double xPrime = __base3(t, start[0], control1[0], control2[0], end[0]);
                    Double yPrime = __base3(t, start[1], control1[1], control2[1], end[1]);
                    sum += Math.sqrt((xPrime * xPrime + yPrime * yPrime));
                }

            return sum;
        } else {
            // Change of interval: mult is half the width and ab2 the midpoint, so a node x in [-1,
            // 1] maps to t = ab2 + mult * x; for _a=0, _b=1 the node 0.0 lands at t=0.5.
            Double mult = 0.5 * (_b - _a);
            Double ab2 = 0.5 * (_a + _b);
            for (int i = 0; i < n; i++) {
                Double t = ab2 + mult * ABSCISSA[n][i];
                Double xPrime = __base3(t, start[0], control1[0], control2[0], end[0]);
                Double yPrime = __base3(t, start[1], control1[1], control2[1], end[1]);
                // Speed at the node, the length of the derivative vector (x', y'), times that
                // node's weight.
                sum += Math.sqrt((xPrime * xPrime + yPrime * yPrime)) * WEIGHT[n][i];
            }
            // Rescales by the half-width because the weights are for an interval of length 2.
            // Example: control x values 0, 1, 2, 3 with every y 0 give constant speed 3, so on [0,
            // 1] the sum is 3 * 2 = 6 and the result is 0.5 * 6 = 3, the curve's length.
            return mult * sum;
        }
    }

    /**
     * Quadratic counterpart of cubicBezierDistance, with the same argument checks and point-count
     * cap, using __base2 for the speed.
     */
    private Double quadraticBezierDistance(Double[] start, Double[] control1, Double[] end, Double _a, Double _b, int _n)
    {
        if (Double.isNaN(_a) || Double.isNaN(_b)) {
            throw new IllegalArgumentException(String.format("%s or %s is not a number.", _a, _b));
        }
        if (_a >= _b) {
            throw new IllegalArgumentException("_a is greater or equal to _b");
        }
        if (Double.isNaN(_n) || _n < 2) {
            throw new IllegalArgumentException("_n is not a number or _n is less than 2");
        }
        int n = Math.max(_n, 2);
        n = Math.min(n, MAX_POINTS);
        Double sum = 0.0d;
        if (_a.equals(-1.0d) && _b.equals(1.0d)) {
            for (int i = 0; i < n; i++) {
                Double t = ABSCISSA[n][i] * WEIGHT[n][i];
                Double xPrime = __base2(t, start[0], control1[0], end[0]);
                Double yPrime = __base2(t, start[1], control1[1], end[1]);
                sum += Math.sqrt((xPrime * xPrime + yPrime * yPrime));
            }

            return sum;
        } else {
            Double mult = 0.5 * (_b - _a);
            Double ab2 = 0.5 * (_a + _b);
            for (int i = 0; i < n; i++) {
                Double t = ab2 + mult * ABSCISSA[n][i];
                Double xPrime = __base2(t, start[0], control1[0], end[0]);
                Double yPrime = __base2(t, start[1], control1[1], end[1]);
                // Example: with start (0,0), control (1,0) and end (2,0) the speed is 2 at every
                // node, so the interval [0, 0.5] gives mult 0.25 times sum 4, a length of 1.
                sum += Math.sqrt((xPrime * xPrime + yPrime * yPrime)) * WEIGHT[n][i];
            }
            return mult * sum;
        }
    }

    /**
     * Euclidean distance between two {x, y} points; it gives line lengths and lets splitLine test
     * which way to step.
     */
    private Double lineDistance(Double[] start, Double[] end)
    {
        return Math.sqrt(Math.pow((end[0] - start[0]), 2) + Math.pow((end[1] - start[1]), 2));
    }

    /**
     * Newton's method for the parameter at which the arc length from 0 equals distance: the
     * function is L(0, n) - distance, whose derivative in n is the speed |B'(n)|. n is the current
     * estimate and iterations counts the further steps, so a call with iterations 3 takes four
     * steps in all.
     */
    private Double newtonsMethodQuadratic(Double[] start, Double[] control, Double[] end, Double distance, Double n, int iterations) {
        Double xPrime = __base2(n, start[0], control[0], end[0]);
        Double yPrime = __base2(n, start[1], control[1], end[1]);
        // One Newton step with a 12-point length. Example: start (0,0), control (1,0), end (2,0),
        // distance 0.5, n 0.5 give L(0, 0.5) = 1 and speed 2, so nPlusOne = 0.5 - 0.5 / 2 = 0.25,
        // where the length is exactly 0.5 and later steps stay there.
        Double nPlusOne = n - ((quadraticBezierDistance(start, control, end, 0.0d, n, 12) - distance) / Math.sqrt((xPrime * xPrime + yPrime * yPrime)));
        // Clamping into the open interval (0, 1) keeps the next distance call's limits increasing
        // (0 < n), so an overshoot does not throw, and it keeps the split parameter inside the
        // curve.
        if (nPlusOne <= 0.0d) {
            nPlusOne = 0.00001;
        }
        if (nPlusOne >= 1.0d) {
            nPlusOne = 0.99999;
        }
        // The step is taken before this check, so even a call with iterations 0 moves the estimate
        // once.
        if (iterations == 0) {
            return nPlusOne;
        }
        iterations--;
        return newtonsMethodQuadratic(start, control, end, distance, nPlusOne, iterations);
    }

    /**
     * Cubic counterpart of newtonsMethodQuadratic, with the same clamping and step count, using
     * cubicBezierDistance and __base3.
     */
    private Double newtonsMethodCubic(Double[] start, Double[] control1, Double[] control2, Double[] end, Double distance, Double n, int iterations) {
        Double xPrime = __base3(n, start[0], control1[0], control2[0], end[0]);
        Double yPrime = __base3(n, start[1], control1[1], control2[1], end[1]);
        Double nPlusOne = n - ((cubicBezierDistance(start, control1, control2, end, 0.0d, n, 12) - distance) / Math.sqrt((xPrime * xPrime + yPrime * yPrime)));
        if (nPlusOne <= 0.0d) {
            nPlusOne = 0.00001;
        }
        if (nPlusOne >= 1.0d) {
            nPlusOne = 0.99999;
        }
        if (iterations == 0) {
            return nPlusOne;
        }
        iterations--;
        return newtonsMethodCubic(start, control1, control2, end, distance, nPlusOne, iterations);
    }

    /**
     * Splits the quadratic curve at t by de Casteljau's construction: a and b interpolate along
     * the two control legs, and c, interpolated between them, is the curve point at t.
     */
    private Double[][][] splitQuadraticCurve(Double[] start, Double[] control, Double[] end, Double t) {
        Double[] a = {(1 - t) * start[0] + t * control[0], (1 - t) * start[1] + t * control[1]};
        Double[] b = {(1 - t) * control[0] + t * end[0], (1 - t) * control[1] + t * end[1]};
        // Example with t = 0.5 and points (0,0), (1,0), (2,0): a = (0.5,0), b = (1.5,0), c =
        // (1,0), giving halves {(0,0), (0.5,0), (1,0)} and {(1,0), (1.5,0), (2,0)}.
        Double[] c = {(1 - t) * a[0] + t * b[0], (1 - t) * a[1] + t * b[1]};

        // The halves hold the caller's own start and end arrays, and both hold the same c array.
        Double[][] curve1 = {start, a, c};
        Double[][] curve2 = {c, b, end};

        return new Double[][][] {curve1, curve2};
    }

    /**
     * Cubic de Casteljau split at t: a, b and c interpolate the three control legs, m and n
     * interpolate those, and p is the curve point at t, ending curve1 and starting curve2.
     */
    private Double[][][] splitCubicCurve(Double[] start, Double[] control1, Double[] control2, Double[] end, Double t) {
        Double[] a = {(1 - t) * start[0] + t * control1[0], (1 - t) * start[1] + t * control1[1]};
        Double[] b = {(1 - t) * control1[0] + t * control2[0], (1 - t) * control1[1] + t * control2[1]};
        Double[] c = {(1 - t) * control2[0] + t * end[0], (1 - t) * control2[1] + t * end[1]};
        Double[] m = {(1 - t) * a[0] + t * b[0], (1 - t) * a[1] + t * b[1]};
        Double[] n = {(1 - t) * b[0] + t * c[0], (1 - t) * b[1] + t * c[1]};
        Double[] p = {(1 - t) * m[0] + t * n[0], (1 - t) * m[1] + t * n[1]};

        Double[][] curve1 = {start, a, m, p};
        Double[][] curve2 = {p, n, c, end};

        return new Double[][][] {curve1, curve2};
    }

    /**
     * Cuts a straight segment at distance from start and returns {start, dashPoint} and
     * {dashPoint, end}; lineTo only calls this with a distance no larger than the segment's
     * length.
     */
    Double[][][] splitLine(Double[] start, Double[] end, Double distance) {
        Double[] N = {0.0d, 0.0d};
        // Equal x values mean a vertical segment with no finite slope, so the unit direction is
        // taken as (0, 1).
        if (start[0].equals(end[0])) {
            N = new Double[] {0.0d, 1.0d};
        } else {
            //calculate slope
            Double slope = (end[1] - start[1]) / (end[0] - start[0]);
            //normalize to unit vector
            Double magnitude = Math.sqrt(1 + (slope * slope));
            // The unit vector (1, slope) / sqrt(1 + slope^2) always has a positive x part, so for
            // a segment running toward smaller x it points away from end.
            N = new Double[] {1 / magnitude, slope / magnitude};
        }
        Double[] dashPoint = {start[0] + (distance * N[0]), start[1] + (distance * N[1])};
        //if this new distance is greater than the total distance required, go in the other direction
        if (lineDistance(dashPoint, end) > lineDistance(start, end)) {
            // Example: start (0,0), end (-4,0), distance 1 give N = (1,0) and a first dashPoint
            // (1,0), which is 5 from end against a length of 4, so the point flips to (-1,0).
            dashPoint = new Double[] {start[0] - (distance * N[0]), start[1] - (distance * N[1])};
        }

        Double[][] line1 = {start, dashPoint};
        Double[][] line2 = {dashPoint, end};

        return new Double[][][] {line1, line2};
    }

    /**
     * Emits the dashed form of the segment through ctx and leaves the dash position in ctx for the
     * next call. Example with dasharray {5, 3}, a fresh state and (0,0) to (12,0): moveTo (0,0)
     * and lineTo (5,0); moveTo (5,0) with no drawing through the gap to (8,0); moveTo (8,0) and
     * lineTo (12,0), leaving index 0 with remainder 1.
     */
    public void lineTo(
            final Writer w,
            final Ctx ctx,
            Double[] start,
            Double[] end) throws IOException {
        // A null dasharray is rejected before any state changes or output; an empty array would
        // make the modulo below throw ArithmeticException.
        if (ctx.getDasharray() == null) {
            throw new RuntimeException("No dasharray property set on canvas context");
        }
        //if a line is shorter than the remaining dash, draw it on even indexes and reduce dashinfo.remainder
        //if a line is longer, draw up to the end of the dash and call self again on the rest of the line
        //if dashinfo.index is null, start at index 0 with no remainder
        if (ctx.getDashinfoIndex() == null) {
            // A null index means no dash has started on this context, so it starts at entry 0 with
            // nothing used; the remainder of 0 then triggers the moveTo below.
            ctx.updateDashinfo(0, 0.0d);
        }
        //wrap the dashinfo index around the length of dasharray
        int index = ctx.getDashinfoIndex() % ctx.getDasharray().length;
        // The stored index can equal the array length after the increment below, so it is wrapped
        // before use; with {5, 3} a stored 2 reads entry 0.
        Double dash = ctx.getDasharray()[index];
        //dashinfo.remainder is set and is bigger than 0
        if (ctx.getDashinfoRemainder() != null && ctx.getDashinfoRemainder() > 0.0d) {
            // A positive remainder means the current dash or gap was partly used by the previous
            // segment, so only that much is left and the pen is not moved. A drawn piece then
            // continues from the context's current point, which is this start only when
            // consecutive calls join end to start.
            dash = ctx.getDashinfoRemainder();
        } else { //dashinfo.remainder is not set or is set to zero - move to the start location of this line
            // At the start of a fresh dash or gap the pen is placed at start, so a dash piece
            // begins exactly here, including right after a gap where nothing was drawn.
            ctx.moveTo(w, new ExprOrNumber(null, start[0]), new ExprOrNumber(null, start[1]));
        }
        Double distance = lineDistance(start, end);
        // A segment exactly as long as the dash goes to the split branch. It is cut at its end,
        // the index advances, and the recursive call on the zero-length rest records the next
        // entry's full length as the remainder.
        if (distance < dash) { //line is shorter than dash size; draw the line if this is an even index
            if (index % 2 == 0) {
                ctx.lineTo(w, new ExprOrNumber(null, end[0]), new ExprOrNumber(null, end[1]));
            }
            // Keeps the same index with less left: with {5, 3}, a segment 4 long at the start of
            // entry 0 leaves remainder 1, and the next call uses 1 instead of 5.
            ctx.updateDashinfo(index, dash - distance);
        } else { //line is longer than the currently remaining part of dash - break down into multiple parts
            // The dash passed here is at most the segment length, so the cut point lies on the
            // segment.
            Double[][][] lines = splitLine(start, end, dash);
            //if index is even, draw line that goes from start to new point
            if (index % 2 == 0) {
                // Only even entries are drawn; on an odd entry the first piece is a gap and
                // nothing is emitted for it.
                ctx.lineTo(w, new ExprOrNumber(null, lines[0][1][0]), new ExprOrNumber(null, lines[0][1][1]));
            }
            // Advancing with remainder 0 makes the recursive call read the next entry's full
            // length and issue a moveTo at the cut point. There is one recursive call per dash
            // boundary crossed, so the stack depth grows with the segment length divided by the
            // dash sizes.
            index += 1;
            ctx.updateDashinfo(index, 0.0d);
            lineTo(w, ctx, lines[1][0], lines[1][1]);
        }
    }



    /**
     * Dashes a quadratic curve the same way lineTo dashes a segment. Length is the arc length over
     * [0, 1] with a 12-point rule, and the cut falls at the parameter found by
     * newtonsMethodQuadratic.
     */
    public void quadraticCurveTo(
            final Writer w,
            final Ctx ctx,
            Double[] start,
            Double[] control,
            Double[] end) throws IOException {
        if (ctx.getDasharray() == null) {
            throw new RuntimeException("No dasharray property set on canvas context");
        }
        //if a curve is shorter than the remaining dash, draw it on even indexes and reduce dashinfo.remainder
        //if a curve is longer, draw up to the end of the dash and call self again on the rest of the curve
        //if dashinfo.index is null, start at index 0 with no remainder
        if (ctx.getDashinfoIndex() == null) {
            ctx.updateDashinfo(0, 0.0d);
        }
        //wrap the dashinfo index around the length of dasharray
        int index = ctx.getDashinfoIndex() % ctx.getDasharray().length;
        Double dash = ctx.getDasharray()[index];
        //dashinfo.remainder is set and is bigger than 0
        if (ctx.getDashinfoRemainder() != null && ctx.getDashinfoRemainder() > 0.0d) {
            dash = ctx.getDashinfoRemainder();
        } else { //dashinfo.remainder is not set or is set to zero - move to the start location of this line
            ctx.moveTo(w, new ExprOrNumber(null, start[0]), new ExprOrNumber(null, start[1]));
        }
        // A 12-point rule is used both here and inside the Newton steps, so the comparison with
        // dash and the cut position use the same measure of length.
        Double distance = quadraticBezierDistance(start, control, end, 0.0d, 1.0d, 12);
        if (distance < dash) { //line is shorter than dash size; draw the line if this is an even index
            if (index % 2 == 0) {
                ctx.quadraticCurveTo(w, new ExprOrNumber(null, control[0]), new ExprOrNumber(null, control[1]), new ExprOrNumber(null, end[0]), new ExprOrNumber(null, end[1]));
            }
            ctx.updateDashinfo(index, dash - distance);
        } else { //line is longer than the currently remaining part of dash - break down into multiple parts
            // Four Newton steps from t = 0.5 give the parameter where the arc length reaches dash.
            // The result is clamped to [0.00001, 0.99999], so the first piece's length only
            // approximates dash and the cut never falls on either end of the curve.
            Double t = newtonsMethodQuadratic(start, control, end, dash, 0.5d, 3);
            // curves[0] is {start, a, c} and curves[1] is {c, b, end}; only a and c are emitted
            // because the curve command starts from the context's current point.
            Double[][][] curves = splitQuadraticCurve(start, control, end, t);
            //if index is even, draw curve that goes from start to new point
            if (index % 2 == 0) {
                ctx.quadraticCurveTo(w, new ExprOrNumber(null, curves[0][1][0]), new ExprOrNumber(null, curves[0][1][1]), new ExprOrNumber(null, curves[0][2][0]), new ExprOrNumber(null, curves[0][2][1]));
            }
            index += 1;
            ctx.updateDashinfo(index, 0.0d);
            // The rest of the curve is dashed from the next entry, starting with a moveTo at c
            // because the remainder was just set to 0.
            quadraticCurveTo(w, ctx, curves[1][0], curves[1][1], curves[1][2]);
        }

    }

    /**
     * Cubic counterpart of quadraticCurveTo, using cubicBezierDistance, newtonsMethodCubic and
     * splitCubicCurve, and emitting bezierCurveTo with two controls and an end.
     */
    public void bezierCurveTo(
            final Writer w,
            final Ctx ctx,
            Double[] start,
            Double[] control1,
            Double[] control2,
            Double[] end) throws IOException {
        if (ctx.getDasharray() == null) {
            throw new RuntimeException("No dasharray property set on canvas context");
        }
        //if a curve is shorter than the remaining dash, draw it on even indexes and reduce dashinfo.remainder
        //if a curve is longer, draw up to the end of the dash and call self again on the rest of the curve
        //if dashinfo.index is null, start at index 0 with no remainder
        if (ctx.getDashinfoIndex() == null) {
            ctx.updateDashinfo(0, 0.0d);
        }
        //wrap the dashinfo index around the length of dasharray
        int index = ctx.getDashinfoIndex() % ctx.getDasharray().length;
        Double dash = ctx.getDasharray()[index];
        //dashinfo.remainder is set and is bigger than 0
        if (ctx.getDashinfoRemainder() != null && ctx.getDashinfoRemainder() > 0.0d) {
            dash = ctx.getDashinfoRemainder();
        } else { //dashinfo.remainder is not set or is set to zero - move to the start location of this line
            ctx.moveTo(w, new ExprOrNumber(null, start[0]), new ExprOrNumber(null, start[1]));
        }
        Double distance = cubicBezierDistance(start, control1, control2, end, 0.0d, 1.0d, 12);
        if (distance < dash) { //line is shorter than dash size; draw the line if this is an even index
            if (index % 2 == 0) {
                ctx.bezierCurveTo(w, new ExprOrNumber(null, control1[0]), new ExprOrNumber(null, control1[1]), new ExprOrNumber(null, control2[0]), new ExprOrNumber(null, control2[1]), new ExprOrNumber(null, end[0]), new ExprOrNumber(null, end[1]));
            }
            ctx.updateDashinfo(index, dash - distance);
        } else { //line is longer than the currently remaining part of dash - break down into multiple parts
            // Same four-step Newton search from 0.5 and the same clamping as the quadratic case;
            // curves[0] is {start, a, m, p} and curves[1] is {p, n, c, end}.
            Double t = newtonsMethodCubic(start, control1, control2, end, dash, 0.5d, 3);
            Double[][][] curves = splitCubicCurve(start, control1, control2, end, t);
            //if index is even, draw curve that goes from start to new point
            if (index % 2 == 0) {
                ctx.bezierCurveTo(w, new ExprOrNumber(null, curves[0][1][0]), new ExprOrNumber(null, curves[0][1][1]), new ExprOrNumber(null, curves[0][2][0]), new ExprOrNumber(null, curves[0][2][1]),  new ExprOrNumber(null, curves[0][3][0]), new ExprOrNumber(null, curves[0][3][1]));
            }
            index += 1;
            ctx.updateDashinfo(index, 0.0d);
            // The rest of the curve is dashed from the next entry, beginning with a moveTo at p.
            bezierCurveTo(w, ctx, curves[1][0], curves[1][1], curves[1][2], curves[1][3]);
        }
    }

}
