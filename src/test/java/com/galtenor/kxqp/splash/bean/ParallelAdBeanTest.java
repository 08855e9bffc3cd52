package com.galtenor.kxqp.splash.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The order the parallel strategies keep the best ad by: a consistent comparison. */
public class ParallelAdBeanTest {

    private static ParallelAdBean bean(String id, int price, AdStatus status) {
        ParallelAdBean bean = new ParallelAdBean();
        bean.setAdId(id);
        bean.setPrice(price);
        bean.setStatus(status);
        return bean;
    }

    @Test
    public void noPriceFirstThenHigherPriceThenLoadedAndEveryPairConsistent() {
        List<ParallelAdBean> beans = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            beans.add(bean("n" + i, -1, i % 2 == 0 ? AdStatus.LOAD_SUCCESS : AdStatus.OUTTIME));
            beans.add(bean("a" + i, 5, i % 3 == 0 ? AdStatus.OUTTIME : AdStatus.LOAD_SUCCESS));
            beans.add(bean("b" + i, 8, AdStatus.LOAD_SUCCESS));
        }
        for (ParallelAdBean x : beans) {
            for (ParallelAdBean y : beans) {
                assertEquals(x.getAdId() + " " + y.getAdId(), Integer.signum(x.compareTo(y)), -Integer.signum(y.compareTo(x)));
            }
        }
        Collections.shuffle(beans, new java.util.Random(7));
        Collections.sort(beans);
        StringBuilder order = new StringBuilder();
        for (ParallelAdBean b : beans) {
            order.append(b.getPrice() == -1 ? "n" : b.getPrice() == 8 ? "b" : b.getStatus() == AdStatus.LOAD_SUCCESS ? "a" : "o");
        }
        assertEquals("n".repeat(12) + "b".repeat(12) + "a".repeat(8) + "o".repeat(4), order.toString());
    }
}
