package com.lorrirex.vending.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The order's details as the vending server sends them: the order as JSON, and the stocks to
 * dispense, grouped by a key of the server's.
 */
public class OrderMetaData {
    public String temp_order_json;
    public String order_data;
    public Map<String, DispenseData> dispense_data = new LinkedHashMap<>();

    public static class DispenseData {
        public List<DispenseStock> stocks;
    }

    public static class DispenseStock {
        public String slot;
        public String code;
        public String date_created;
        public String product_name;
        public Integer sequence;
        public Long product_id;
        public String stock_id;

        public DispenseStock() {
        }

        @Override
        public String toString() {
            return "DispenseStock{" +
                    "slot='" + slot + '\'' +
                    ", code='" + code + '\'' +
                    ", date_created='" + date_created + '\'' +
                    ", product_name='" + product_name + '\'' +
                    ", sequence=" + sequence +
                    ", product_id=" + product_id +
                    ", stock_id='" + stock_id + '\'' +
                    '}';
        }
    }
}
